/*
 * Lists a project's wiki pages as an indented tree. onCreateView keeps the inflater and container
 * for building rows later, reads the project from the activity's intent, puts its name in the
 * header and calls createWikiList. createWikiList fetches the pages and orders them depth-first
 * from each page with no parent, using getChildrenWiki. It adds one row per page, with the title
 * indented by its level. Tapping a row opens SearchWikiActivity for a result, and a RESULT_OK
 * return builds the list again.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchWikiActivity;

/**
 * Wiki一覧フラグメント
 */
public class SearchWikiListFragment extends FragmentBase {

	/** Wiki一覧表示用のレイアウトインフレイター */
	private LayoutInflater inflater;

	/** Wikiページ一覧 */
	private ArrayList<HashMap<String, Object>> wikiPages;

	/** Wiki一覧のコンテナ */
	private ViewGroup container;
	
	/** プロジェクト */
	private HashMap<String, Object> project;

	/** ビュー */
	private View view;
	
	/** システムモデル**/
	private IssueModel model = new IssueModel();
	
	/** リクエストコード Wiki */
	private static final int REQUEST_CODE_WIKI = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// インフレイタ設定
		this.inflater = inflater;
		// コンテナ設定
		this.container = container;
		
		// 呼び出し元インテント
		Intent intent = getActivity().getIntent();
		
		// プロジェクト
		project = (HashMap<String, Object>)intent.getSerializableExtra("project");
		String projName = (String)project.get("name");

		// ビュー生成
		view = inflater.inflate(R.layout.fragment_search_wiki_list, container, false);

		// ヘッダ名
		TextView headerView = (TextView)view.findViewById(R.id.textWikiListHeader);
		headerView.setText(projName);

		// 一覧描画
		createWikiList();

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// GA画面遷移計測
		GoogleAnalytics.sendView(getActivity(), "a_SearchWikiList");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// GA計測終了
		GoogleAnalytics.stopActivityGA(getActivity());
	}	
	
	/**
	 * 子ページを階層順に再帰的に追加する
	 */
	private void getChildrenWiki(HashMap<String, Object> parent, ArrayList<HashMap<String, Object>> wikiList) {
		// Children are found by comparing parent titles across the whole of wikiPages, so each
		// call scans every page. With A as root, B under A and C under B, the order is A at level
		// 0, B at 1, C at 2. A page whose parent chain does not reach a parentless page is never
		// listed.
		for (HashMap<String, Object> item : wikiPages) {
			// A copy is made so that "level" is written to the listed entry and not to wikiPages.
			HashMap<String, Object> wiki = new HashMap<String, Object>(item);		
			HashMap<String, Object> p = (HashMap<String, Object>) item.get("parent");
			if (p != null) {
				if (parent.get("title").equals(p.get("title"))) {
					wiki.put("level", Integer.parseInt(parent.get("level").toString()) + 1);
					wikiList.add(wiki);					
					getChildrenWiki(wiki, wikiList);
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code returning RESULT_OK rebuilds the list.
		if (resultCode == Activity.RESULT_OK) {
			// WIKI一覧更新
			createWikiList();
		}
	}
	
	private void createWikiList() {
		// プロジェクトの識別子
		String projectIdentifier = (String)project.get("identifier");
		// Wiki一覧取得
		model.getWikiList(new HttpRequest.HttpHandler() {
			@Override
			public void onSuccess(HttpRequest.Response response) {
				HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
				if (map != null) {
					// Wiki項目取得
					wikiPages = (ArrayList<HashMap<String, Object>>)map.get("wiki_pages");
					// An empty result shows a toast but still clears the old rows below.
					if (wikiPages.size() == 0) {
						if (getActivity() != null) {
							// Wikiが存在しないトースト
							Toast.makeText(getActivity(), getString(R.string.msg_no_wiki), Toast.LENGTH_SHORT).show();
						}
					}
					// リスト削除
					LinearLayout layout = (LinearLayout)view.findViewById(R.id.listWiki);
					// Old rows are removed so that a rebuild does not duplicate them.
					layout.removeAllViews();
					
					// 親子関係の階層順にリスト作成
					ArrayList<HashMap<String, Object>> wikiList = new ArrayList<HashMap<String, Object>>();
					
					for (HashMap<String, Object> item : wikiPages) {
						HashMap<String, Object> wiki = new HashMap<String, Object>(item);		
						
						HashMap<String, Object> parent = (HashMap<String, Object>)wiki.get("parent");
						if (parent == null) {
							wiki.put("level", 0);
							wikiList.add(wiki);
							getChildrenWiki(wiki, wikiList);
						}
					}
					
					for (final HashMap<String, Object> wiki : wikiList) {
						// The width passed is level × 2, so a page at level 2 gets a padding of 4
						// before its title.
						LinearLayout wikiLine = (LinearLayout)inflater.inflate(R.layout.view_row_wiki_line, container, false);

						// 階層に応じてインデントしたWikiタイトル
						String wikiName = 
								CommonUtil.padding(
										"", " ", 
										Integer.parseInt(wiki.get("level").toString()) * 2, 
										CommonUtil.PaddingPosition.RIGHT) + wiki.get("title");
						
						setTextViewValue(wikiLine, R.id.wikiTitle, wikiName);

						// 選択イベント
						wikiLine.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// WIKI確認画面へ遷移
								Intent intent = new Intent(getActivity(), SearchWikiActivity.class);
								intent.putExtra("title", (String)wiki.get("title"));
								intent.putExtra("project", project);
								// Started for a result so that onActivityResult can refresh the
								// list.
								startActivityForResult(intent, REQUEST_CODE_WIKI);
							}
						});
						layout.addView(wikiLine);
					}
				}
			}

			@Override
			public void onFailed(HttpRequest.Response response) {
				// A fragment already detached reports nothing.
				if (getActivity() == null) {
					return;
				}
				// A 403 reply is shown with the no-wiki toast instead of the error dialog.
				if (response.getStatusCode() == 403) {
					Toast.makeText(getActivity(), getString(R.string.msg_no_wiki), Toast.LENGTH_SHORT).show();
				} else {
				// エラーダイアログ表示
				showErrorDialog(response);
				}
			}
		}, projectIdentifier);
	}
}
