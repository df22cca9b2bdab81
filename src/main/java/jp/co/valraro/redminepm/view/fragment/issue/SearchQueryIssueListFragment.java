/*
 * Shows the issues of one custom query in a pull-to-refresh list, paged through the inherited
 * model, issueList, listView, loadingView, pageNumber and loading flags. onCreateView reads the
 * query ID, project ID and name from the activity intent, binds the adapter and wires the click
 * and scroll events. getIssueList fetches one page at a time, appends it or replaces the list on
 * refresh, and updates the header with the total count. A short page or a failure stops further
 * requests.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.IssueList3LineAdapter;

/**
 * カスタムクエリチケット一覧
 */
public class SearchQueryIssueListFragment extends IssueListCommonFragment {

	private Integer queryID;

	private Integer projectID;

	private String queryName;

	private String headerTitle;

	private IssueList3LineAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_query_issue_list, container, false);

		// ローディングを生成する
		createLoadingView();

		Intent i = getActivity().getIntent();
		// Missing extras give 0; SearchQueryListFragment adds "project_id" only for queries that
		// have one.
		queryID = i.getIntExtra("id", 0);
		projectID = i.getIntExtra("project_id", 0);
		queryName = i.getStringExtra("name");

		// headerTitle is set only after a page has loaded, so this restores the last title and
		// count when the view is rebuilt.
		if (headerTitle != null) {
			TextView headerView = (TextView) view.findViewById(R.id.textQueryIssueListHeader);
			headerView.setText(headerTitle);
		}

		// ListViewにAdapterを設定する
		adapter= new IssueList3LineAdapter(getActivity(), issueList);
		listView.getRefreshableView().setAdapter(adapter);

		// リストクリック
		createListClickEvent();

		// スクロール処理
		createScrollEvent();

		return view;
	}

	/**
	 * チケット一覧リストを取得する
	 * @param isRefresh true:一覧更新時, false:最後までスクロール時
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void getIssueList(final boolean isRefresh) {
		// This guard stops overlapping requests, and stops any request after the last page or a
		// failure.
		if (!nowLoading && !noData) {
			nowLoading = true;

			model.getCustomQueryIssueList(new HttpRequest.HttpHandler() {

				public void onSuccess(HttpRequest.Response response) {
					HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
					ArrayList<HashMap<String, Object>> issues;

					if (map != null) {
						issues = (ArrayList<HashMap<String, Object>>) map.get("issues");
					}
					else {
						// An unparsable response counts as an empty page, which then ends paging
						// below.
						issues = new ArrayList<HashMap<String, Object>>();
					}

					// Limit値(20仕様)より、データ数が少ない場合は、フッター（次を開くなど）を不要にする
					if (issues.size() < 20) {
						noData = true;
						listView.getRefreshableView().removeFooterView(loadingView);
					}

					// vieww用のデータを設定する
					setIssueMasterData(issues);

					// Adapterにデータを入れる
					if (isRefresh) {
						// A refresh replaces the list; a scroll to the end appends to it.
						issueList.clear();
					}
					issueList.addAll(issues);	// 指定したリストを要素としてすべて追加

					// ヘッダの部分のチケット件数の更新
					headerTitle = queryName + " (" + (map != null ? map.get("total_count") : 0) + ")";
					TextView headerView = (TextView) view.findViewById(R.id.textQueryIssueListHeader);
					headerView.setText(headerTitle);

					adapter.notifyDataSetChanged();	// ListView再更新（リスト再表示）
					listView.onRefreshComplete();
					nowLoading = false;

					// 処理をしたら次のページへ
					pageNumber++;
				}

				public void onFailed(HttpRequest.Response response) {
					listView.getRefreshableView().removeFooterView(loadingView);
					nowLoading = false;
					// After a failure no more pages are requested, because noData stays set.
					noData = true;
					listView.onRefreshComplete();
					showErrorDialog(response);
				}
			}, queryID, projectID, pageNumber);
		}
	}
}
