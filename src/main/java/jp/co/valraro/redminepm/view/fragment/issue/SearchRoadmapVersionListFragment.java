/*
 * Shows the versions of one project on the roadmap. onCreateView reads the project map passed by
 * SearchRoadmapProjectListFragment, adds a switch row and a summary row, then builds one row per
 * version from model.getVersionList and annotates each version map with a display label and a
 * status color. Tapping a row starts SearchRoadmapIssueListActivity with that version map, the
 * project id and the project name. Closed versions are hidden at first; the switch rebuilds the
 * layout from the cached rows in allVersionLine or openVersionLine without fetching again.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchRoadmapIssueListActivity;

/**
 * ロードマップ - プロジェクトバージョン一覧画面フラグメントクラス
 *
 */
public class SearchRoadmapVersionListFragment extends FragmentBase {

    /** Model保持変数 */
    private IssueModel model = new IssueModel();
    /** プロジェクトID保持変数 */
    private Integer projectID;
    /** プロジェクト名保持変数 */
    private String projectName;
    /** バージョン状態集計保持変数 */
    private String versionStatuses;
    /** レイアウト保持変数 */
    private LinearLayout layout;
    /** 全バージョンLayout保持変数 */
    private ArrayList<LinearLayout> allVersionLine = new ArrayList<LinearLayout>();
    /** オープン状態バージョンLayout保持変数 */
    private ArrayList<LinearLayout> openVersionLine = new ArrayList<LinearLayout>();

    /**
     * 画面Init
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        Intent i = getActivity().getIntent();
        HashMap<String, Object> project = (HashMap<String, Object>) i.getSerializableExtra("project");
        this.projectID = (Integer)project.get("id");
        this.projectName = (String)project.get("name");
        // "statuses" is the open, closed and locked summary text computed by
        // SearchRoadmapProjectListFragment.
        this.versionStatuses = (String)project.get("statuses");

        View view = inflater.inflate(R.layout.fragment_search_roadmap_version_list, container, false);
        TextView headerView = (TextView) view.findViewById(R.id.textVersionListHeader);
        headerView.setText(this.projectName);

        layout = (LinearLayout) view.findViewById(R.id.listVersion);

        // The layout order is switch row, summary row, then version rows; refreshVersions rebuilds
        // the same order.
        addSwitch(inflater, container, false);

        LinearLayout versionSummaryLine = (LinearLayout) inflater.inflate(R.layout.view_row_version_summary_line, container, false);
        setTextViewValue(versionSummaryLine, R.id.textVersionStatusSummary, this.versionStatuses);

        layout.addView(versionSummaryLine);

        // 取得データ不備により表示なし
        ArrayList<HashMap<String, Object>> versions = model.getVersionList(projectID);
        // With a null or empty version list only the switch and summary rows are shown.
        if(versions != null && !versions.isEmpty()){
            String displayStatus = null;
            int statusColor = 0;
            boolean isClosed = false;
            // プロジェクトバージョンを取得して、画面に表示する
            for (HashMap<String, Object> version : versions) {
                String status =  (String) version.get("status");
                // These are reset for each version, so a status other than the three known ones
                // gets a null label, color 0, and is treated as not closed.
                isClosed = false;
                statusColor = 0;
                displayStatus = null;
                if("open".equals(status)){
                    displayStatus = getString(R.string.roadmap_version_status_open);
                    statusColor = Color.rgb(67, 141, 252);
                }else if("locked".equals(status)){
                    displayStatus = getString(R.string.roadmap_version_status_locked);
                    statusColor = Color.rgb(234, 215, 44);
                }else if("closed".equals(status)){
                    displayStatus = getString(R.string.roadmap_version_status_closed);
                    isClosed = true;
                    statusColor = Color.rgb(147, 147, 147);
                }

                // Both values stay in the version map handed to the issue screen, which reads them
                // to draw its own version row and casts status_color to Integer.
                version.put("display_status", displayStatus);
                version.put("status_color", statusColor);

                LinearLayout versionLine = (LinearLayout) inflater.inflate(R.layout.view_row_version_line, container, false);
                setTextViewValue(versionLine, R.id.textVersionName, version.get("name"));
                String dueDate = (String) version.get("due_date");
                DateUtil du = DateUtil.getInstance(getActivity());
                String displayDueDate = ModelBase.parseDisplayDate(du, dueDate);
                setTextViewValue(versionLine, R.id.textVersionDueDate, displayDueDate);
                setTextViewValue(versionLine, R.id.textVersionStatus, displayStatus);

                TextView textVersionStatus = (TextView) versionLine.findViewById(R.id.textVersionStatus);
                // mutate gives this row its own drawable copy, so setting the color here does not
                // change other rows built from the same background resource.
                GradientDrawable textVersionStatusBg = (GradientDrawable) textVersionStatus.getBackground().mutate();
                textVersionStatusBg.setColor(statusColor);

                setTextViewValue(versionLine, R.id.textVersionDescription, version.get("description"));

                versionLine.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchRoadmapIssueListActivity.class);
                        // The listener uses this iteration's version, so each row opens its own
                        // version.
                        intent.putExtra("version", version);
                        intent.putExtra("project_id", projectID);
                        intent.putExtra("name", projectName);
                        startActivity(intent);
                    }
                });
                // Open版をデフォルトで画面に表示する、Close版はスイッチON時のみ表示
                if(!isClosed){
                    layout.addView(versionLine);
                    openVersionLine.add(versionLine);
                }
                allVersionLine.add(versionLine);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.sendView(getActivity(), "a_SearchRoadmapVersionList");
    }

    public void onStop() {
        super.onStop();
        // Google Analytics has to be stopped
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    /**
     * Versionの表示方式を切り替えるスイッチを作成
     */
    private void addSwitch(final LayoutInflater inflater, final ViewGroup container, boolean isIncludeClosedVersion){
        LinearLayout versionSwitchLine = (LinearLayout) inflater.inflate(R.layout.view_row_version_switch_line, container, false);
        Switch switchVersion = (Switch) versionSwitchLine.findViewById(R.id.switchVersion);
        // The switch is built in the state passed in, so the row rebuilt after a toggle keeps the
        // user's choice.
        switchVersion.setChecked(isIncludeClosedVersion);
        // Each toggle calls refreshVersions, which removes this switch and adds a new one through
        // addSwitch.
        switchVersion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    refreshVersions(inflater, container, true);
                } else {
                    refreshVersions(inflater, container, false);
                }
            }
        });
        layout.addView(versionSwitchLine);
    }

    /**
     * スイッチ状態によってVersionを再描画する
     */
    private void refreshVersions(LayoutInflater inflater, ViewGroup container, boolean isIncludeClosedVersion){
        // Removing every view detaches the cached rows from the layout; a view that still has a
        // parent cannot be added again.
        layout.removeAllViews();
        addSwitch(inflater, container, isIncludeClosedVersion);
        LinearLayout versionSummaryLine = (LinearLayout) inflater.inflate(R.layout.view_row_version_summary_line, container, false);
        setTextViewValue(versionSummaryLine, R.id.textVersionStatusSummary, this.versionStatuses);
        layout.addView(versionSummaryLine);
        // Closed versions show only while the switch is on; for open, closed and locked versions
        // the on state shows all three and the off state shows open and locked.
        if(isIncludeClosedVersion){
            for (LinearLayout line : allVersionLine) {
                layout.addView(line);
            }
        }else{
            for (LinearLayout line : openVersionLine) {
                layout.addView(line);
            }
        }
    }
}
