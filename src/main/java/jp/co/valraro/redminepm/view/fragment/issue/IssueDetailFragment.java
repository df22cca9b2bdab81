/*
 * Shows one issue, first drawing any issue map passed in the intent and then replacing it with a
 * copy fetched from the server. A fetched issue gets its master data set before it is drawn, and
 * when subprojects are already loaded, the issue's project becomes the current project and the
 * project masters are rebuilt.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;

/**
 * 課題詳細フラグメント.
 */
public class IssueDetailFragment extends IssueCommonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_issue_detail,
                                container,
                                false);

        // These inherited fields are all set before setIssueInfo or loadIssue run.
        displayType = DisplayType.Detail;

        this.inflater = inflater;
        this.container = container;

        Intent i = getActivity().getIntent();
        // Defaults to 0 when the intent has no "id"; an "issue" extra overrides it with that
        // issue's own id.
        Integer issueID = i.getIntExtra("id", 0);
        issue = (HashMap<String, Object>) i.getSerializableExtra("issue");

        if (issue != null) {
            setIssueInfo();
            issueID = (Integer) issue.get("id");
        } else {
            // 課題情報なし
            TextView textTracker = (TextView) view.findViewById(R.id.textTracker);
            // mutate() gives this view its own drawable state, so setting color 0, fully
            // transparent, does not change other views that share the same background.
            GradientDrawable drawable =
                    (GradientDrawable) (textTracker.getBackground().mutate());
            drawable.setColor(0);
        }

        loadIssue(issueID);

        return view;
    }

    /**
     * 課題を再取得.
     *
     * @param issue 課題情報.
     */
    public void reloadIssue(HashMap<String, Object> issue) {
        // Stores the given map first, then fetches a fresh copy by its "id", which must be an
        // Integer.
        this.issue = issue;
        Integer issueID = (Integer) issue.get("id");
        loadIssue(issueID);
    }

    /**
     * 課題詳細の情報を読み込み.
     *
     * @param issueID 課題ID.
     */
    public void loadIssue(Integer issueID) {

        model.getIssue(issueID, new HttpRequest.HttpHandler() {
            public void onSuccess(HttpRequest.Response response) {
                // 正常
                HashMap<String, Object> map =
                        JsonUtil.convertJson(response.getMessage());

                // When convertJson returns null, neither the issue nor the screen is updated.
                if (map != null) {
                    issue = (HashMap<String, Object>) map.get("issue");

                    // 再取得した場合、マスタデータを再セット
                    CommonInfo info = CommonInfo.getInstance();
                    // Subprojects are matched by equals on the id and the first match becomes
                    // current; with no match the current project stays as it was, but the project
                    // masters are still rebuilt.
                    if (info.getSubProjects().size() > 0) {
                        // サブプロジェクト取得済みの場合

                        Integer issueProjectID = (Integer)
                                ((HashMap<String, Object>)
                                        issue.get("project")).get("id");

                        // 対象のプロジェクトを選択状態に
                        for (HashMap<String, Object> project : info.getSubProjects()) {
                            if (project.get("id").equals(issueProjectID)) {
                                info.setCurrentProject(project);
                                break;
                            }
                        }

                        model.setProjectMasters(false);
                    }

                    // マスタデータセット
                    model.setMasterData(issue);
                    setIssueInfo();
                }
            }

            public void onFailed(HttpRequest.Response response) {
                // 失敗
                showErrorDialog(response);
            }
        });
    }
}
