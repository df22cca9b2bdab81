/*
 * Shows the user's projects in a pull-to-refresh list and reloads them from the server on every
 * resume and every pull. refreshProjects binds an adapter over the shared projectList and asks the
 * model for projects. On success it rebuilds the list with an added all-projects entry, stores the
 * other entries in the CommonInfo singleton, and replaces the rows cached in the local "project"
 * table. The noData flag is set by the first response, success or failure, and keeps the loading
 * footer from being added on later refreshes. Tapping a row records the project in CommonInfo and
 * opens the issue list.
 */
package jp.co.valraro.redminepm.view.fragment.project;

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
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.project.ProjectListAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.ProjectModel;
import jp.co.valraro.redminepm.view.activity.issue.IssueListActivity;

/**
 * 
 * ParticipationProjectsListView Fragment Class
 * 
 */
public class ProjectListFragment extends FragmentBase {

    private PullToRefreshListView listView;
    private ProjectModel model = new ProjectModel();
    /**
     * Becomes true after the first response of either kind and is never reset, so the loading
     * footer is shown only until the first load finishes.
     */
    private boolean noData = false;
    /**
     * Backs the adapter and the click handler. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    ArrayList<HashMap<String, Object>> projectList = new ArrayList<HashMap<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.legacy_fragment_project_list,
                container, false);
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

        GoogleAnalytics.sendView(getActivity(), "a_ProjectList");
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    /**
     * Initialize Project List
     */
    private void refreshProjects() {
        /* control visible of pull to refresh list */

        if (listView != null) {
            /* Show loading area */
            final View footerView = View.inflate(getActivity(), R.layout.view_row_loading, null);

            // Held in a final local so the anonymous success handler can pass it to
            // customizeProjectList.
            final String allProjectName = getActivity().getString(R.string.all_project);

            // After the first response only the pull indicator marks loading.
            if (!noData) {
                listView.getRefreshableView().addFooterView(
                        footerView, null, false);
            }

            /* Show ProjectList From Redmine */
            final ProjectListAdapter adapter = new ProjectListAdapter(getActivity(), R.layout.view_row_simple_list, projectList);

            listView.setAdapter(adapter);
            listView.setAdapter(adapter);
            // Both callbacks remove the footer and end the refresh animation, so neither is left
            // on screen after a reply.
            model.getProjectList(new HttpRequest.HttpHandler() {

                @Override
                public void onSuccess(HttpRequest.Response response) {

                    // getSafeMap takes the "projects" entry of the parsed JSON. A missing entry
                    // gives null, which is replaced below by an empty list so the code runs on
                    // with zero rows.
                    @SuppressWarnings("unchecked")
                    ArrayList<HashMap<String, Object>> resProjects = (ArrayList<HashMap<String, Object>>) CommonUtil
                            .getSafeMap(
                                    JsonUtil.convertJson(response.getMessage()),
                                    "projects");
                    if(resProjects == null) {
                        resProjects = new ArrayList<HashMap<String, Object>>();
                    }

                    // Clearing before addAll keeps repeated refreshes from duplicating rows.
                    projectList.clear();

                    /* Add All Projects project */
                    ArrayList<HashMap<String, Object>> newProjects = model.customizeProjectList(resProjects, allProjectName);

                    projectList.addAll(newProjects);

                    CommonInfo commonInfo = CommonInfo.getInstance();

                    /* Remove All Projects project */
                    if (newProjects.size() > 0) {
                        // addAll has already copied the references into projectList, so this
                        // removal only trims the copy for CommonInfo. For example, if
                        // customizeProjectList returns the all-projects entry plus three projects,
                        // the list shows four rows and CommonInfo gets three.
                        newProjects.remove(0);
                    }

                    commonInfo.setProjects(newProjects);

                    noData = true;

                    // removeFooterView
                    ((ListView) listView.getRefreshableView())
                            .removeFooterView(footerView);
                    adapter.notifyDataSetChanged();

                    // stop refresh
                    listView.onRefreshComplete();

                    DatabaseManager dm = DatabaseManager.getInstance();
                    // Built from the raw server rows rather than the customized list, so the
                    // all-projects entry is never cached. The server's created_on and updated_on
                    // are stored as create_date and update_date.
                    ArrayList<HashMap<String,Object>> dbInsert = new ArrayList<HashMap<String,Object>>();

                    for (HashMap<String,Object> resProject : resProjects) {
                        HashMap<String,Object> insert = new HashMap<String,Object>();
                        insert.put("id", resProject.get("id"));
                        insert.put("description", resProject.get("description"));
                        insert.put("name", resProject.get("name"));
                        insert.put("list_name", resProject.get("list_name"));
                        insert.put("identifier", resProject.get("identifier"));
                        insert.put("create_date", resProject.get("created_on"));
                        insert.put("update_date", resProject.get("updated_on"));
                        dbInsert.add(insert);
                    }

                    //delete cache
                    dm.deleteAllRecords("project");

                    // The delete above runs first, so the table ends up holding exactly this
                    // response's projects.
                    dm.insertRecords("project", dbInsert);
                }

                // On failure projectList keeps its previous contents and the cache is left
                // unchanged.
                @Override
                public void onFailed(HttpRequest.Response response) {

                    ((ListView) listView.getRefreshableView())
                            .removeFooterView(footerView);

                    // stop refresh
                    listView.onRefreshComplete();

                    noData = true;

                    showErrorDialog(response);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent(getActivity(), IssueListActivity.class);

                    // Positions are shifted down by one, and positions 0 and 1 both map to index
                    // 0. For example, tapping position 3 selects projectList entry 2.
                    int projectPosition = 0;

                    if (position > 0) {
                        projectPosition = position - 1;
                    }

                    intent.putExtra("project", projectList.get(projectPosition));

                    CommonInfo commonInfo = CommonInfo.getInstance();

                    // The same map becomes both the master and the current project that later
                    // screens read from CommonInfo.
                    commonInfo.setMasterProject(projectList.get(projectPosition));
                    commonInfo.setCurrentProject(projectList.get(projectPosition));

                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here means that returning from the issue list refreshes the projects.
        refreshProjects();
    }
}
