/*
 * Shows the issues the current account watches, loaded one page at a time into a pull-to-refresh
 * list inherited from IssueListCommonFragment. onCreateView binds an IssueList3LineAdapter to the
 * shared issueList and registers the click and scroll events. getIssueList asks model.getWatchList
 * for page pageNumber. The shared nowLoading and noData flags stop a new request while one is
 * running, and after the last page or a failure. Each success appends rows (or replaces them on
 * refresh), rewrites the header with the account name and total count, and advances pageNumber.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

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
import jp.co.valraro.redminepm.common.CommonInfo;

/**
 * ウォッチ中チケット一覧フラグメント
 */
public class SearchWatchIssueListFragment extends IssueListCommonFragment {
	
	/** 一覧アダプタ */
	private IssueList3LineAdapter adapter;
	/** ヘッダタイトル */
	private String headerTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ビュー生成
		view = inflater.inflate(R.layout.fragment_search_watch_issue_list, container, false);

		// ローディングビュー生成
		createLoadingView();
		
		// ヘッダのテキスト設定
		if (headerTitle != null) {
			// headerTitle is set only in onSuccess, so a recreated view shows the last loaded
			// title. On first creation it is still null and the layout's own header text stays.
			TextView headerView = (TextView)view.findViewById(R.id.textWatchIssueListHeader);
			headerView.setText(headerTitle);
		}

		// 一覧アダプタ設定
		adapter = new IssueList3LineAdapter(getActivity(), issueList);
		listView.getRefreshableView().setAdapter(adapter);

		// イベントの生成
		createListClickEvent();
		createScrollEvent();

		return view;
	}

	/**
	 * チケット取得
	 * @param isRefresh リフレッシュかどうか
	 */
	@Override
	protected synchronized void getIssueList(boolean isRefresh) {
		// Together with synchronized, this flag check lets only one request run at a time. Once
		// noData is true, every later call returns at once for as long as it stays true.
		if (nowLoading || noData) {
			// ロード中またはデータなしの場合は処理しない
			return;
		}
		// Set before the request and cleared in both callbacks.
		nowLoading = true;

		// ウォッチ中チケットリスト取得
		model.getWatchList(new HttpRequest.HttpHandler(){
			@Override
			public void onSuccess(HttpRequest.Response response) {
				HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
				// チケットリスト
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> issues = (ArrayList<HashMap<String, Object>>)map.get("issues");
				// A reply with fewer than 20 issues counts as the last page. With 45 watched
				// issues, pages of 20, 20 and 5 arrive, and the third one sets noData and removes
				// the footer.
				if (issues.size() < 20) {
					// データなし
					noData = true;
					// 連続ロード用ビュー削除
					listView.getRefreshableView().removeFooterView(loadingView);
				}
				// チケットマスタのデータの設定
				setIssueMasterData(issues);
				// The list is cleared after the reply arrives and just before addAll, so a refresh
				// replaces the rows rather than adding to them.
				if (isRefresh) {
					// リフレッシュの場合はクリア
					issueList.clear();
				}
				issueList.addAll(issues);
				
				// ヘッダのテキスト設定
				CommonInfo info = CommonInfo.getInstance();
				HashMap<String, Object> account = info.getCurrentAccount();
				// A full_name of X and a total_count of 45 give "X (45)".
				headerTitle = account.get("full_name") + " (" + map.get("total_count") + ")";
				TextView headerView = (TextView)view.findViewById(R.id.textWatchIssueListHeader);
				headerView.setText(headerTitle);

				// 3行タイプの描画更新
				adapter.notifyDataSetChanged();
				// ロード状態戻す
				listView.onRefreshComplete();
				nowLoading = false;
				// The page advances only on success.
				pageNumber++;
			}

			@Override
			public void onFailed(HttpRequest.Response response) {
				// 連続ロード用ビュー削除
				listView.getRefreshableView().removeFooterView(loadingView);
				// ロード状態戻す
				listView.onRefreshComplete();
				nowLoading = false;
				noData = true;
				// エラーダイアログ表示
				showErrorDialog(response);
			}
		}, pageNumber);

	}

}
