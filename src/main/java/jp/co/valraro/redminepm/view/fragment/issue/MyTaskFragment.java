/*
 * Lists the current account's own tasks page by page on top of IssueListCommonFragment, whose
 * inherited view, listView, loadingView, issueList, model and the nowLoading, noData and
 * pageNumber fields carry the paging state. getIssueList fetches one page, appends it to
 * issueList, which the adapter shares, and rewrites a header with the account's full name and the
 * total count. Paging ends when a page brings fewer than 20 issues or a request fails. Building
 * the view resets the shared CommonInfo projects to an all-projects entry, and a search menu item
 * opens IssueSearchSetupActivity for the MY_TASK list type.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.IssueList3LineAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.IssueSearchSetupActivity;

/**
 * マイタスク一覧表示Fragment
 */
public class MyTaskFragment extends IssueListCommonFragment {
	// メニュー種類
	private static final int MENU_SEARCH = Menu.FIRST;
	
	private IssueList3LineAdapter adapter;
	/**
	 * Kept in the fragment so a rebuilt view can show the last header at once, before the next
	 * response arrives.
	 */
	private String headerTitle;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not invoked and the search item never appears.
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Screen name sent on each start; onStop pairs it with stopActivityGA.
		GoogleAnalytics.sendView(getActivity(), "a_MyTask");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.stopActivityGA(getActivity());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_my_task_list, container, false);
		
		createLoadingView();
		
		// The shared master and current projects are set to an all-projects entry with id 0 every
		// time this view is built.
		HashMap<String, Object> allProject = new HashMap<String, Object>();
		allProject.put("name", getString(R.string.all_project));
		allProject.put("id", 0);
		
		CommonInfo info = CommonInfo.getInstance();
		info.setMasterProject(allProject);
		info.setCurrentProject(allProject);
		
		// 一番上に持ってくるFragmentの名前
		if (headerTitle != null) {
			TextView headerView = (TextView) this.view.findViewById(R.id.textMyTaskListHeader);
			headerView.setText(headerTitle);
		}
		
		// ListAdapterにデータをセットしてからViewにセット
		adapter = new IssueList3LineAdapter(getActivity(), this.issueList);
		this.listView.getRefreshableView().setAdapter(adapter);
		
		createListClickEvent();
		createScrollEvent();
		
		return this.view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem actionItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, getString(R.string.btn_search));
		actionItem.setIcon(android.R.drawable.ic_menu_search);
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The loading view is removed before any item is handled, including unknown ones.
		removeLoadingView();
		
		switch (item.getItemId()) {
			// 検索画面へ推移
			case MENU_SEARCH:
				Intent intent = new Intent(getActivity(), IssueSearchSetupActivity.class);
				// The MY_TASK name tells the search setup screen which stored setup to load and
				// save.
				intent.putExtra("list_type", IssueModel.IssueListType.MY_TASK.toString());
				startActivityForResult(intent, MENU_SEARCH);
				break;
				
			default:
				result = false;
		}
		return result;
	}
	
	
	@Override
	protected synchronized void getIssueList(final boolean isRefresh) {
		// Together with synchronized, the flags stop a second request while one is running and any
		// request once the last page was reached or a request failed.
		if (nowLoading == true || noData == true) {
			return;
		}
		nowLoading = true;
		
		this.model.getMyTaskList(new HttpRequest.HttpHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(HttpRequest.Response response) {
				HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
				ArrayList<HashMap<String, Object>> issues;
				if (map != null) {
					issues = (ArrayList<HashMap<String, Object>>) map.get("issues");
				} else {
					issues = new ArrayList<HashMap<String, Object>>();
				}
				
				// A page shorter than 20 counts as the last one: 20 issues keeps paging on, 7 sets
				// noData and removes the loading footer.
				if (issues.size() < 20) {
					noData = true;
					listView.getRefreshableView().removeFooterView(loadingView);
				}
				setIssueMasterData(issues);
				
				// On refresh the old rows are dropped first, so the list is replaced rather than
				// extended.
				if (isRefresh) {
					issueList.clear();
				}
				issueList.addAll(issues);
				
				// 一番上に持ってくるFragmentの名前
				CommonInfo commonInfo = CommonInfo.getInstance();
				HashMap<String, Object> account = commonInfo.getCurrentAccount();
				
				// Stays "0" when the body could not be parsed; if the key is absent,
				// String.valueOf gives "null".
				String totalCount = "0";
				if (map != null) {
					totalCount = String.valueOf(map.get("total_count"));
				}
				
				// For example "Full Name (42)" when total_count is 42.
				headerTitle = account.get("full_name") + " (" + totalCount + ")";
				
				TextView headerView = (TextView) view.findViewById(R.id.textMyTaskListHeader);
				headerView.setText(headerTitle);
				
				adapter.notifyDataSetChanged();
				
				listView.onRefreshComplete();
				nowLoading = false;
				// The page only advances after a successful response, so the next call fetches the
				// following page.
				pageNumber++;
			}
			
			
			@Override
			public void onFailed(HttpRequest.Response response) {
				// A failure ends paging: noData stays true until something resets it, so later
				// scrolls make no request.
				listView.getRefreshableView().removeFooterView(loadingView);
				
				nowLoading = false;
				noData = true;
				
				listView.onRefreshComplete();
				showErrorDialog(response);
			}
		}, this.pageNumber);
	}
}
