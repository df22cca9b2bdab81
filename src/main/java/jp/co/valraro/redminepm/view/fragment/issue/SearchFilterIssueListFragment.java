/*
 * Lists the issues matching a filter map taken from the activity's "filter" extra, keyed by
 * SearchFilterSetupFragment.SearchFilterType, page by page, using the paging state and list
 * inherited from IssueListCommonFragment. getIssueList sends the filter and current page number,
 * appends each page to issueList, which the adapter shares, and rewrites the header with the
 * result title and total count. A page of fewer than 20 issues, or a failed request, ends paging.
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

public class SearchFilterIssueListFragment extends IssueListCommonFragment {
	
	/**
	 * Passed as is to the model with every page request.
	 */
	private HashMap<SearchFilterSetupFragment.SearchFilterType, HashMap<String, Object>> filter;
	private String headerTitle;
	private IssueList3LineAdapter adapter;
	
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_search_filter_issue_list, container, false);
		
		createLoadingView();
		
		filter = (HashMap<SearchFilterSetupFragment.SearchFilterType, HashMap<String, Object>>) getActivity().getIntent().getSerializableExtra("filter");
		
		// Restores the header from the last response when the view is rebuilt.
		if (headerTitle != null) {
			TextView headerView = (TextView) view.findViewById(R.id.textFilterIssueListHeader);
			headerView.setText(headerTitle);
		}
		
		adapter = new IssueList3LineAdapter(getActivity(), this.issueList);
		this.listView.getRefreshableView().setAdapter(adapter);
		
		createListClickEvent();
		createScrollEvent();
		
		return this.view;
	}
	
	
	@Override
	protected synchronized void getIssueList(final boolean isRefresh) {
		if (nowLoading == true || noData == true) {
			return;
		}
		nowLoading = true;
		
		// Resolved once per request and captured by the callback.
		final String filterHeader = getString(R.string.title_search_filter_result);
		this.model.getFilterIssueList(new HttpRequest.HttpHandler() {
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
				
				// Same end-of-list rule as the task list: 19 issues or fewer means no next page,
				// and the loading footer is removed.
				if (issues.size() < 20) {
					noData = true;
					listView.getRefreshableView().removeFooterView(loadingView);
				}
				setIssueMasterData(issues);
				
				if (isRefresh) {
					issueList.clear();
				}
				issueList.addAll(issues);
				
				// 一番上に持ってくるFragmentの名前
				String totalCount = "0";
				if (map != null) {
					totalCount = String.valueOf(map.get("total_count"));
				}
				// For example the result title followed by " (42)" for 42 matches, or " (0)" when
				// the body could not be parsed.
				headerTitle = filterHeader + " (" + totalCount + ")";
				
				TextView headerView = (TextView) view.findViewById(R.id.textFilterIssueListHeader);
				headerView.setText(headerTitle);
				
				adapter.notifyDataSetChanged();
				
				listView.onRefreshComplete();
				nowLoading = false;
				// Advanced only on success; a failure sets noData so no further page is requested.
				pageNumber++;
			}
			
			
			@Override
			public void onFailed(HttpRequest.Response response) {
				listView.getRefreshableView().removeFooterView(loadingView);
				
				nowLoading = false;
				noData = true;
				
				listView.onRefreshComplete();
				showErrorDialog(response);
			}
		}, filter, this.pageNumber);
	}
}
