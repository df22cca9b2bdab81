/*
 * Builds a menu of six search entries, each a LinearLayout in the layout, and opens a separate
 * activity for each on tap: keyword search, filter setup, custom queries, watched issues, roadmap
 * projects and wiki projects. Every click starts its activity with a plain intent and no extras,
 * and no result is awaited. Screen view analytics are sent each time the fragment starts and
 * stopped when it stops.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.view.activity.issue.SearchFilterSetupActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchKeywordListActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchQueryListActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchRoadmapProjectListActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchWatchIssueListActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchWikiProjectListActivity;

public class SearchContentsListFragment extends FragmentBase {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // The layout must hold all six ids below; findViewById returns null for a missing one and
        // the setOnClickListener call after it would fail.
        View view = inflater.inflate(R.layout.fragment_search_contents_list, container, false);
        
        LinearLayout btnKeywordSearch = (LinearLayout) view.findViewById(R.id.btnKeywordSearch);
        btnKeywordSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyword search starts with no extras, so that screen begins empty.
				Intent intent = new Intent(getActivity(), SearchKeywordListActivity.class);
				startActivity(intent);
			}
		});
        
        LinearLayout btnFilterSearch = (LinearLayout) view.findViewById(R.id.btnFilterSearch);
        btnFilterSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens filter setup; the resulting filter reaches the filter result list through
				// that activity, not through this fragment.
				Intent intent = new Intent(getActivity(), SearchFilterSetupActivity.class);
				startActivity(intent);
			}
		});
        
        LinearLayout btnCustomQuery = (LinearLayout) view.findViewById(R.id.btnCustomQuery);
        btnCustomQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the list of saved custom queries.
				Intent intent = new Intent(getActivity(), SearchQueryListActivity.class);
				startActivity(intent);
			}
		});
        
        LinearLayout btnWatchList = (LinearLayout) view.findViewById(R.id.btnWatchList);
        btnWatchList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the issues the user watches.
				Intent intent = new Intent(getActivity(), SearchWatchIssueListActivity.class);
				startActivity(intent);
			}
		});
        
        LinearLayout btnRoadmap = (LinearLayout) view.findViewById(R.id.btnRoadmap);
        btnRoadmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Roadmap search first asks for a project.
				Intent intent = new Intent(getActivity(), SearchRoadmapProjectListActivity.class);
				startActivity(intent);
			}
		});
        
        LinearLayout btnWiki = (LinearLayout) view.findViewById(R.id.btnWiki);
        btnWiki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wiki search likewise starts from a project list.
				Intent intent = new Intent(getActivity(), SearchWikiProjectListActivity.class);
				startActivity(intent);
			}
		});
        
        return view;
    }
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Sent on every start, so returning from any of the six screens counts as a new view.
		GoogleAnalytics.sendView(getActivity(), "a_SearchContents");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with sendView in onStart.
		GoogleAnalytics.stopActivityGA(getActivity());
	}
}
