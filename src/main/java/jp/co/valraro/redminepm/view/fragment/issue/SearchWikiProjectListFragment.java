/*
 * Shows the project list that leads into wiki browsing. Every onResume and every pull-to-refresh
 * calls refreshProjects. refreshProjects binds a new ProjectListAdapter over projectList and
 * fetches the projects, passing them through model.customizeRoadmapProjectList. It replaces
 * projectList's contents and hands the same list to CommonInfo.setProjects. Tapping a row opens
 * SearchWikiListActivity with the chosen project. noData starts false and is set true after the
 * first reply of either kind, so only the first refresh adds the loading footer.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.project.ProjectListAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.ProjectModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchWikiListActivity;

/**
 * Wikiプロジェクト一覧フラグメント
 */
public class SearchWikiProjectListFragment extends FragmentBase {
	/** Wikiプロジェクト一覧 */
	private PullToRefreshListView listView;

	/**
	 * The same list object backs every adapter made in refreshProjects and the row click lookup,
	 * so it is cleared and refilled, never replaced.
	 */
	ArrayList<HashMap<String, Object>> projectList = new ArrayList<HashMap<String, Object>>();

	/** システムモデル */
	private ProjectModel model = new ProjectModel();
	
	/** データなし判定フラグ */
	private boolean noData = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ビュー生成
		View view = inflater.inflate(R.layout.legacy_fragment_project_list, container, false);

		// プロジェクト一覧ビュー取得
		listView = (PullToRefreshListView)view.findViewById(R.id.listProject);

		// 引っ張って更新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// リフレッシュ
				refreshProjects();
			}
		});

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// GA画面遷移計測
		GoogleAnalytics.sendView(getActivity(), "a_SearchWikiProjectList");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// GA計測終了
		GoogleAnalytics.stopActivityGA(getActivity());
	}

	private void refreshProjects() {
		// listView is null until onCreateView has run, and then nothing is done.
		if (listView != null) {
			// ローディングビュー用
			final View loadingView = View.inflate(getActivity(), R.layout.view_row_loading, null);

			if (!noData) {
				// フッタ追加
				listView.getRefreshableView().addFooterView(loadingView, null, false);
			}

			// A new adapter is made on every refresh, but it always wraps the same projectList.
			final ProjectListAdapter adapter = new ProjectListAdapter(getActivity(), R.layout.view_row_simple_list, projectList);
			listView.setAdapter(adapter);
			listView.setAdapter(adapter);

			// プロジェクトリスト取得
			model.getProjectList(new HttpRequest.HttpHandler(){
				@Override
				public void onSuccess(HttpRequest.Response response) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>)CommonUtil.getSafeMap(
						JsonUtil.convertJson(response.getMessage()), "projects");
					// A reply without "projects" clears the list rather than keeping the old rows.
					if (result == null) {
						result = new ArrayList<HashMap<String, Object>>();
					}
					projectList.clear();
					ArrayList<HashMap<String, Object>> projects = model.customizeRoadmapProjectList(result);
					projectList.addAll(projects);
					
					CommonInfo info = CommonInfo.getInstance();
					info.setProjects(projects);
					
					// After this first reply, later refreshes skip adding the footer.
					noData = true;
					// フッタを外す
					((ListView)listView.getRefreshableView()).removeFooterView(loadingView);
					
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}

				@Override
				public void onFailed(HttpRequest.Response response) {
					// フッタを外す
					((ListView)listView.getRefreshableView()).removeFooterView(loadingView);
					// ロードを解除
					listView.onRefreshComplete();
					noData = true;
					// エラーダイアログ表示
					showErrorDialog(response);
				}
			});

			// リスト選択時イベント
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The listener is set again on every refresh.
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long id) {
					// 選択項目のプロジェクトのWiki一覧画面へ遷移する
					Intent intent = new Intent(getActivity(), SearchWikiListActivity.class);
					// The position is moved down by one before indexing, so position 3 selects
					// projectList index 2. Position 0 also maps to index 0.
					intent.putExtra("project", projectList.get(itemIndex > 0 ? (itemIndex - 1) : 0));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onResume() {
		// The list is fetched again each time the fragment resumes, which includes the first time
		// it is shown.
		super.onResume();

		// リフレッシュ
		refreshProjects();
	}



}
