/*
 * Shows the issues of one roadmap version together with a header row for the version and a
 * progress row. onCreateView reads the version map, project id and project name from the
 * activity's intent and stores the inflater, container and list layout, then starts getIssueList.
 * getIssueList runs a LoadingView: doBackground fetches the version's issues page by page into the
 * LoadingView's own issueList, and finish works out the open and closed counts and a completion
 * percent weighted by estimated hours, then adds the rows. Each issue row opens
 * IssueDetailActivity for that issue's id.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.IssueList3LineAdapter;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.view.activity.issue.IssueDetailActivity;

/**
 * ロードマップ - 関連Issue一覧画面フラグメントクラス
 *
 */
public class SearchRoadmapIssueListFragment extends IssueListCommonFragment {

    /** バージョン保持変数 */
    private HashMap<String, Object> version;
    /** バージョンID保持変数 */
    private Integer versionID;
    /** プロジェクトID保持変数 */
    private Integer projectID;
    /** プロジェクト名保持変数 */
    private String projectName;
    /** レイアウト保持変数 */
    private LinearLayout layout;
    /** レイアウトインフレータ保持変数 */
    private LayoutInflater inflater;
    /** コンテナ保持変数 */
    private ViewGroup container;

    /**
     * 画面Init
     */
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
            Bundle savedInstanceState) {
        // The inflater and container are kept because finish inflates the version and progress
        // rows later, after onCreateView has returned.
        this.inflater = _inflater;
        this.container = _container;
        view = inflater.inflate(R.layout.fragment_search_roadmap_issue_list, container, false);
        Intent i = getActivity().getIntent();
        // If the "version" extra is absent, getSerializableExtra returns null and the next line
        // throws; the map must also hold an Integer under "id".
        this.version = (HashMap<String, Object>) i.getSerializableExtra("version");
        this.versionID = (Integer)version.get("id");
        this.projectID = (Integer)i.getSerializableExtra("project_id");
        this.projectName = (String)i.getSerializableExtra("name");

        this.layout = (LinearLayout) view.findViewById(R.id.listRoadmapIssue);
        // Runs only after layout is set, because getIssueList clears that layout first.
        this.searchIssues();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.sendEvent("SearchRoadmapIssueList", "a_SearchRoadmapIssueList", "Android", getActivity());
        GoogleAnalytics.sendView(getActivity(), "a_SearchRoadmapIssueList");
    }

    public void onStop() {
        super.onStop();
        // Google Analytics has to be stopped
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    /**
     * Version配下のChildren Issueを検索する
     */
    public void searchIssues() {
        this.getIssueList(false);
    }

    @Override
    public void refreshIssueList() {}

    @Override
    protected void getIssueList(boolean isRefresh) {
        final TextView textViewHeader = (TextView) view.findViewById(R.id.textRoadmapIssueListHeader);
        // The header stays empty while loading and gets the project name only once the rows are
        // built, so a repeated call does not stack old rows.
        textViewHeader.setText("");
        this.layout.removeAllViews();

        // The format string is read here, while the activity is known to be attached, and is
        // filled in finish with the total, closed and open counts in that order.
        final String roadmapProgressFormat = getActivity().getString(R.string.roadmap_total_open_closed_issues);

        LoadingView lv = new LoadingView(getActivity(), "", getString(R.string.processing)) {
            // Written by doBackground and read by finish; it belongs to this LoadingView, so each
            // getIssueList call starts from an empty list.
            ArrayList<HashMap<String, Object>> issueList = new ArrayList<HashMap<String, Object>>();

            @Override
            public void doBackground() {
                // One HttpRequest is reused for every page request.
                HttpRequest request = new HttpRequest();
                int pageNumber = 0;
                // A page of 100 or more issues is taken as full and the next page is requested;
                // for example 250 issues come as pages 0 (100), 1 (100) and 2 (50), and the loop
                // stops after page 2. A null page stops the loop but keeps the pages already
                // merged.
                while(true){
                    ArrayList<HashMap<String, Object>> result =
                            model.getRoadmapIssueList(projectID, versionID, pageNumber, request);
                    // 異常の場合、ループから抜ける
                    if(result == null){
                        break;
                    }
                    // ArrayList<HashMap<String, Object>>をマージする
                    issueList.addAll(result);
                    // 100件以上取得できた場合、次のページへ
                    if(result.size() >= 100)
                        pageNumber++;
                    else break;
                }
            }

            @Override
            public void finish() {
                // Nothing is shown once the fragment is detached from its activity.
                if (getActivity() == null) {
                    // Later steps need the activity for DateUtil and the adapter, so nothing is
                    // drawn once the fragment is detached.
                    return;
                }
                final DateUtil du = DateUtil.getInstance(getActivity());

                int estimateHoursCount = 0;
                int estimateHoursNotEnter = 0;
                double estimateHoursTotal = 0;
                int doneRatio = 0;
                int openIssues = 0;
                int closedIssues = 0;

                model.setProjectMasters(true);
                // 見積工数入力有無チェック
                for (HashMap<String, Object> issues : issueList) {
                    // First pass: entered estimates are summed and counted, and issues without one
                    // are counted apart; for estimates 4, 6 and none, the total is 10, the count 2
                    // and the missing count 1.
                    if(issues.get("estimated_hours") != null){
                        Double estimateHours = (Double) issues.get("estimated_hours");
                        estimateHoursTotal += estimateHours;
                        estimateHoursCount++;
                    }else{
                        estimateHoursNotEnter++;
                    }
                }
                // 見積工数平均値、工数未入力のIssueに使うため、計算する
                double estimateHoursAverage = 0;
                // With the example above the average is 10 / 2 = 5; when no issue has an estimate
                // the average is 1, so each of n issues gets the same weight 1 / n.
                if(estimateHoursCount > 0){
                    estimateHoursAverage = estimateHoursTotal / estimateHoursCount;
                }else{
                    estimateHoursAverage = 1;
                }

                double doneRatioTotal = 0.0;
                // 完了% = 完了% * [見積工数 / Version配下の総工数（入力なし、平均値＋入力済み見積工数）]
                for (HashMap<String, Object> issues : issueList) {
                    Object objValue = issues.get("done_ratio");
                    // done_ratioはIntegerまたはHashMap<String, Object>で返ってくる場合がある
                    if(objValue instanceof Integer){
                        // doneRatio is reset for each issue by one of these three branches, so no
                        // value carries over from the previous issue.
                        doneRatio = (Integer)(objValue);
                    } else if(objValue instanceof HashMap){
                        doneRatio = (Integer)((HashMap<String, Object>)objValue).get("id");
                    } else {
                        doneRatio = 0;
                    }

                    // マスタデータを設定する
                    model.setMasterData(issues);

                    // Closed or Open 件数カウント
                    HashMap<String, Object> issueStatus = (HashMap<String, Object>) issues.get("status");
                    // An issue without a status is counted as neither open nor closed, so the
                    // total shown can be larger than open plus closed.
                    if(issueStatus != null){
                        // A stored status holds is_closed as 1 or 0; a status no stored master
                        // replaced holds the server's true or false.
                        if(CommonUtil.getBooleanValue(issueStatus.get("is_closed"))){
                            closedIssues++;
                            // A closed issue counts as fully done whatever its own done_ratio
                            // says.
                            doneRatio = 100;
                        }else{
                            openIssues++;
                        }
                    }

                    double estimateHours = 0.0;
                    if(issues.get("estimated_hours") != null){
                        estimateHours = (Double) issues.get("estimated_hours");//見積工数
                    }else{
                        estimateHours = estimateHoursAverage;//見積工数平均値で計算する
                    }
                    // 工数で重み付けした完了%
                    double totalHours = estimateHours / ((estimateHoursNotEnter * estimateHoursAverage) + estimateHoursTotal) * doneRatio;
                    doneRatioTotal += totalHours;
                }

                // Rounded to the nearest whole percent, for example 66.7 becomes 67; Math.round
                // also turns a NaN sum into 0.
                doneRatioTotal = Math.round(doneRatioTotal);

                // プロジェクトバージョン情報を画面に表示する
                LinearLayout versionLine = (LinearLayout) inflater.inflate(R.layout.view_row_version_line, container, false);
                setTextViewValue(versionLine, R.id.textVersionName, version.get("name"));
                String versionDueDate = (String) version.get("due_date");
                String displayVersionDueDate = ModelBase.parseDisplayDate(du, versionDueDate);
                setTextViewValue(versionLine, R.id.textVersionDueDate, displayVersionDueDate);
                // display_status and status_color are put into the version map by
                // SearchRoadmapVersionListFragment before it starts this screen; status_color must
                // be present, as the Integer cast below requires it.
                setTextViewValue(versionLine, R.id.textVersionStatus, version.get("display_status"));
                TextView textVersionStatus = (TextView) versionLine.findViewById(R.id.textVersionStatus);
                // mutate gives this row its own copy of the background drawable, so changing its
                // color does not recolor other views that share the same drawable resource.
                GradientDrawable textVersionStatusBg = (GradientDrawable) textVersionStatus.getBackground().mutate();
                textVersionStatusBg.setColor((Integer) version.get("status_color"));
                setTextViewValue(versionLine, R.id.textVersionDescription, version.get("description"));

                layout.addView(versionLine);

                int total_issue_count = issueList.size();

                // プログレスバーとオープンクローズ件数を画面に表示させる
                String roadmapProgress = String.format(roadmapProgressFormat, total_issue_count, closedIssues, openIssues);

                LinearLayout progressLine = (LinearLayout) inflater.inflate(R.layout.view_row_roadmap_progress_line, container, false);
                setProgressBar(progressLine, R.id.progRoadmap, (int)doneRatioTotal);
                setTextViewValue(progressLine, R.id.textRoadmapRatio, (int)doneRatioTotal + "%");
                setTextViewValue(progressLine, R.id.textRoadmapProgress, roadmapProgress);

                layout.addView(progressLine);

                //区切るViewを追加する
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
                LinearLayout cfLayout = new LinearLayout(view.getContext());
                cfLayout.setOrientation(LinearLayout.HORIZONTAL);
                cfLayout.setLayoutParams(layoutParams);
                layout.addView(cfLayout);

                // Issueリスト表示
                if(getActivity() != null){
                    IssueList3LineAdapter adapter =
                            new IssueList3LineAdapter(getActivity(), issueList);
                    // Rows are built all at once by calling the adapter's getView with no view to
                    // reuse, so every issue gets its own view inside the layout.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // The loop index is copied to a final local so that each click listener
                        // looks up its own issue in issueList.
                        final int index = i;
                        View item = adapter.getView(i, null, null);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 選択時接続先
                                Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
                                intent.putExtra("id", (Integer)issueList.get(index).get("id"));
                                startActivityForResult(intent, 3);
                            }
                        });
                        layout.addView(item);

                        //区切るViewを追加する
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
                        cfLayout = new LinearLayout(view.getContext());
                        cfLayout.setOrientation(LinearLayout.HORIZONTAL);
                        cfLayout.setLayoutParams(layoutParams);
                        layout.addView(cfLayout);
                    }

                    textViewHeader.setText(projectName);
                }
            }
        };
        lv.execute();
    }
}
