/*
 * Lists the projects the user can open on the roadmap screens. refreshProjects runs on each
 * onResume and on every pull to refresh: it sets an adapter over projectList, requests the project
 * list, rebuilds projectList from the customized result, shares that result through CommonInfo and
 * stores a per-project summary of version states under "statuses". A tapped row opens
 * SearchRoadmapVersionListActivity with that project's map, whose "statuses" and "versions" the
 * next screens read. The noData flag controls whether the loading footer is shown while a request
 * is in flight.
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
import jp.co.valraro.redminepm.adapter.project.ProjectList2LineAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.ProjectModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchRoadmapVersionListActivity;

/**
 * 検索・ロードマップ時表示される - プロジェクト一覧画面 フラグメントクラス
 *
 */
public class SearchRoadmapProjectListFragment extends FragmentBase {

    /** リストビュー保持変数 */
    private PullToRefreshListView listView;
    /** Model部保持変数 */
    private ProjectModel model = new ProjectModel();
    /** Load frag*/
    private boolean noData = false;
    /** プロジェクト一覧保持変数 */
     ArrayList<HashMap<String, Object>> projectList = new ArrayList<HashMap<String, Object>>();



    /**
     * 画面Init
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legacy_fragment_project_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listProject);
        // A pull runs the same reload as onResume.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshProjects();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.sendView(getActivity(), "a_SearchRoadmapProjectList");
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    /**
     *
     * プロジェクト一覧再検索処理
     *
     */
    private void refreshProjects() {
        // listView is set in onCreateView, so a call made before that does nothing.
        if (listView != null) {

            final View loadingView = View.inflate(getActivity(), R.layout.view_row_loading, null);
            // The loading footer is added only while noData is false, that is until the first
            // response, success or failure, sets it true; later reloads show only the pull
            // indicator.
            if (noData == false)
                listView.getRefreshableView().addFooterView(loadingView, null, false);

            // The adapter is given projectList, which onSuccess then clears and refills before
            // calling notifyDataSetChanged.
            final ProjectList2LineAdapter adapter = new ProjectList2LineAdapter(
                getActivity(), R.layout.view_row_simple_2line, projectList);

            listView.setAdapter(adapter);
            listView.setAdapter(adapter);

            // プロジェクト一覧取得APIにリクエストし取得する
            model.getProjectList(new HttpRequest.HttpHandler() {
                 @Override
                 public void onSuccess(HttpRequest.Response response) {

                    // レスポンスメッセージからプロジェクト一覧を抽出
                    ArrayList<HashMap<String, Object>> result =
                            (ArrayList<HashMap<String, Object>>) CommonUtil.getSafeMap(
                                    JsonUtil.convertJson(response.getMessage()), "projects");

                    // A null result is replaced by an empty list, so the screen ends up with no
                    // projects instead of failing in the loop below.
                    if (result == null) {
                        result = new ArrayList<HashMap<String,Object>>();
                    }

                    projectList.clear();
                    // ロードマップ用にプロジェクト一覧を加工する
                    ArrayList<HashMap<String, Object>> projects = model.customizeRoadmapProjectList(result);
                    projectList.addAll(projects);

                    CommonInfo info = CommonInfo.getInstance();
                    // The customized list is also stored in the shared CommonInfo instance.
                    info.setProjects(projects);

                    // ロードマップ画面にVersion状態の総数を表示
                    for (HashMap<String, Object> project : projectList) {
                        ArrayList<HashMap<String, Object>> versions =
                                (ArrayList<HashMap<String, Object>>) project.get("versions");
                        int open = 0, locked = 0, closed = 0;
                        for (HashMap<String, Object> map : versions) {
                            String status = (String) map.get("status");
                            // Only "open", "locked" and "closed" are counted; any other status is
                            // left out of all three counts.
                            if ("open".equals(status)) {
                                open++;
                            } else if ("locked".equals(status)) {
                                locked++;
                            } else if ("closed".equals(status)) {
                                closed++;
                            }
                        }
                        String versionSummary = "";
                        // getString needs the fragment to be attached; when the response arrives
                        // after it is detached, an empty summary is stored.
                        if(SearchRoadmapProjectListFragment.this.isAdded()){
                            // For statuses open, open and closed the text reads open label(2)
                            // closed label(1) locked label(0), with the labels taken from string
                            // resources.
                            versionSummary =
                                    getString(R.string.roadmap_version_status_open) + "(" + open + ") " +
                                    getString(R.string.roadmap_version_status_closed) + "(" + closed + ") " +
                                    getString(R.string.roadmap_version_status_locked) + "(" + locked + ")";
                        }
                        // SearchRoadmapVersionListFragment shows this string as its summary row.
                        project.put("statuses", versionSummary);
                    }
                    noData = true;
                    listView.getRefreshableView().removeFooterView(loadingView);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

                @Override
                public void onFailed(HttpRequest.Response response) {
                    listView.getRefreshableView().removeFooterView(loadingView);
                    listView.onRefreshComplete();
                    noData = true;
                    showErrorDialog(response);
                }
            });

            // 選択時接続先設定
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    Intent intent = new Intent(getActivity(), SearchRoadmapVersionListActivity.class);
                    // Positions given by the inner list are one higher than projectList indexes
                    // here, so position 3 selects projectList index 2; position 0 maps to index 0
                    // rather than -1.
                    if (index > 0)
                        index--;
                    intent.putExtra("project", projectList.get(index));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume also refreshes the list when the user returns from the version
        // screen.
        refreshProjects();
    }
}
