/*
 * Fetches the custom query list from the server and splits it by "is_public" into the user's own
 * queries and public ones. Each group is shown as a header row followed by one row per query. A
 * row shows the query name and, when the query has a "project_id", the matching project name from
 * the local "project" table. Tapping a row opens SearchQueryIssueListActivity with the query's
 * "id", optional "project_id" and "name".
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchQueryIssueListActivity;

/**
 * カスタムクエリ一覧
 */
public class SearchQueryListFragment extends FragmentBase {

	private IssueModel model = new IssueModel();

	View view;

	private ArrayList<HashMap<String, Object>> allCustomQueryList;
	private ArrayList<HashMap<String, Object>> customQueryList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> myCustomQueryList = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_query_list, container, false);

		// The labels are read here so that the asynchronous callback can use them for the two
		// section headers.
		final String customQueryPrivate = getString(R.string.search_query_private);
		final String customQueryPublic = getString(R.string.search_query_public);

		// まず最初に、カスタムクエリを取得する
		model.getCustomQueryList(new HttpRequest.HttpHandler() {

			@SuppressWarnings("unchecked")
			public void onSuccess(HttpRequest.Response response) {
				HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());

				if (map != null) {
					allCustomQueryList = (ArrayList<HashMap<String, Object>>) map.get("queries");
					// Both lists are cleared before they are filled, so a repeated response does
					// not duplicate rows.
					customQueryList.clear();
					myCustomQueryList.clear();
					// A query without an "is_public" key is listed with the user's own queries.
					for (HashMap<String, Object> customQuery : allCustomQueryList) {
						if (customQuery.containsKey("is_public")) {
							Boolean isPublic = (Boolean)customQuery.get("is_public");
							if (isPublic) {
								customQueryList.add(customQuery);
							} else {
								myCustomQueryList.add(customQuery);
							}
						} else {
							myCustomQueryList.add(customQuery);
						}
					}

					LinearLayout layout = (LinearLayout) view.findViewById(R.id.listCustomQuery);
					// Rows from any earlier response are removed before the sections are drawn.
					layout.removeAllViews();

					// プロジェクトテーブル取得処理
					ArrayList<HashMap<String, Object>> projectTableList=DatabaseManager.getInstance().selectAllRecords("project");

					// まず最初は自分が作成したカスタムクエリ
					if (myCustomQueryList.size() != 0) {
						// レイアウト内容最初は、固定のヘッダー
						LinearLayout myCustomQueryLine = (LinearLayout) inflater.inflate(R.layout.view_row_query_header_line, container, false);
						setTextViewValue(myCustomQueryLine, R.id.queryHeader, customQueryPrivate);
						layout.addView(myCustomQueryLine);

						for (final HashMap<String, Object> query : myCustomQueryList) {
							// クエリ内容をレイアウトに追加
							LinearLayout myCustomQueryLine1 = (LinearLayout) inflater.inflate(R.layout.view_row_query_line, container, false);
							setTextViewValue(myCustomQueryLine1, R.id.queryName, query.get("name"));
							if (query.containsKey("project_id")) {
								for (HashMap<String, Object> pList : projectTableList) {
									// IDs are compared as text so that values of different types
									// still match when they print the same, such as 3 and "3".
									// When no project matches, the subtitle keeps the layout's own
									// text.
									if (String.valueOf(query.get("project_id")).equals(String.valueOf(pList.get("id")))) {
										setTextViewValue(myCustomQueryLine1, R.id.Subtitle, pList.get("name"));
										break;
									}
								}
							} else {
								// A query without a project gets an empty subtitle.
								setTextViewValue(myCustomQueryLine1, R.id.Subtitle, "");
							}
							myCustomQueryLine1.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v) {
									// カスタムクエリが押下された場合、カスタムクエリIDとnameを引数で取得して、クエリ条件を指定して再度カスタムクエリ内容の情報を一覧として取得する
									Intent intent = new Intent(getActivity(), SearchQueryIssueListActivity.class);
									// These extra names match what SearchQueryIssueListFragment
									// reads with getIntExtra and getStringExtra.
									intent.putExtra("id", (Integer) query.get("id"));
									if (query.containsKey("project_id")) {
										// When "project_id" is left out, the receiver reads it as
										// 0.
										intent.putExtra("project_id", (Integer) query.get("project_id"));
									}
									intent.putExtra("name", (String) query.get("name"));
									startActivity(intent);
								}
							});
							layout.addView(myCustomQueryLine1);
						}
					}

					// 次に公開カスタムクエリを表示する
					if (customQueryList.size() != 0) {
						LinearLayout customQueryLine = (LinearLayout) inflater.inflate(R.layout.view_row_query_header_line, container, false);
						setTextViewValue(customQueryLine, R.id.queryHeader, customQueryPublic);
						layout.addView(customQueryLine);

						for (final HashMap<String, Object> query : customQueryList) {
							// クエリ内容をレイアウトに追加
							LinearLayout customQueryLine1 = (LinearLayout) inflater.inflate(R.layout.view_row_query_line, container, false);
							setTextViewValue(customQueryLine1, R.id.queryName, query.get("name"));
							if (query.containsKey("project_id")) {
								for (HashMap<String, Object> pList : projectTableList) {
									if (String.valueOf(query.get("project_id")).equals(String.valueOf(pList.get("id")))) {
										setTextViewValue(customQueryLine1, R.id.Subtitle, pList.get("name"));
										break;
									}
								}
							} else {
								setTextViewValue(customQueryLine1, R.id.Subtitle, "");
							}
							customQueryLine1.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v) {
									// カスタムクエリが押下された場合、カスタムクエリIDとnameを引数で取得して、クエリ条件を指定して再度カスタムクエリ内容の情報を一覧として取得する
									Intent intent = new Intent(getActivity(), SearchQueryIssueListActivity.class);
									intent.putExtra("id", (Integer) query.get("id"));
									if (query.containsKey("project_id")) {
										intent.putExtra("project_id", (Integer) query.get("project_id"));
									}
									intent.putExtra("name", (String) query.get("name"));
									startActivity(intent);
								}
							});
							layout.addView(customQueryLine1);
						}
					}
				}
			}

			public void onFailed(HttpRequest.Response response) {
				// On failure only the error dialog is shown, and the layout keeps its inflated
				// content.
				showErrorDialog(response);
			}
		});

		return view;
	}
}
