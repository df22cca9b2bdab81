/*
 * Builds the issue form in one of two modes chosen by the activity's "issue" extra. With an issue
 * it inflates the edit layout and wires a delete button; without one it creates a new issue map
 * seeded with the master project and the first tracker, status and priority. Both paths set the
 * inherited inflater, container, view, issue and displayType before setIssueInfo draws the form.
 * Deleting goes through a confirmation dialog, then a LoadingView that deletes the issue and
 * reports the deletion to the calling activity.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;

/**
 * 課題編集フラグメント.
 */
public class IssueEditFragment extends IssueCommonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        issue = (HashMap<String, Object>) getActivity()
                .getIntent()
                .getSerializableExtra("issue");

        if (issue != null) {
            // 編集
            final Integer issueID = (Integer) issue.get("id");
            final CommonInfo commonInfo = CommonInfo.getInstance();
            // The current project is read now, when the view is built, and this snapshot is what
            // the delete result later returns, even if the current project changes before the user
            // deletes.
            final HashMap<String, Object> currentProject =
                    commonInfo.getCurrentProject();

            displayType = IssueCommonFragment.DisplayType.Edit;

            view = inflater.inflate(R.layout.fragment_issue_edit,
                                    container,
                                    false);

            // Only the edit layout is searched for this button; the create branch never looks it
            // up.
            LinearLayout btnDelete = (LinearLayout) view.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // 削除確認ダイアログ表示
                    Dialog saveDialog =
                            new Dialog(getActivity());

                    String delMsg =
                            getString(
                                    R.string.dialog_confirm_delete_msg);
                    // The listener given here dismisses the confirmation dialog before starting
                    // the delete task.
                    saveDialog.showOkCancel(getString(
                                                    R.string.dialog_title_delete),
                                            delMsg,
                                            getString(R.string.dialog_ok),
                                            getString(R.string.dialog_cancel),
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialogInterface,
                                                                    int i) {

                                                    dialogInterface.dismiss();

                                                    // 非同期処理（課題削除）
                                                    LoadingView lv = new LoadingView(
                                                            getActivity(),
                                                            "",
                                                            getString(
                                                                    R.string.processing)) {

                                                        // After deleteIssue returns, the activity, if the
                                                        // fragment is still attached, finishes with RESULT_OK,
                                                        // "is_deleted" set to true and the project captured above.
                                                        public void doBackground() {

                                                            // 削除
                                                            GoogleAnalytics.sendEvent("IssueEdit",
                                                                                      "a_IssueEditDelete",
                                                                                      "Android",
                                                                                      getActivity());
                                                            // Uses the issue id captured when the view was
                                                            // built, not a value read at delete time.
                                                            model.deleteIssue(issueID);
                                                            // Nothing to tell once the fragment is
                                                            // detached from its activity.
                                                            if (getActivity() == null) {
                                                                return;
                                                            }

                                                            // 親activityへ通知
                                                            Intent intent = new Intent();
                                                            intent.putExtra("project",
                                                                            currentProject);
                                                            intent.putExtra("is_deleted", true);
                                                            getActivity().setResult(
                                                                    Activity.RESULT_OK,
                                                                    intent);
                                                            getActivity().finish();
                                                        }
                                                    };

                                                    lv.execute();
                                                }
                                            }
                    );
                }
            });

        } else {
            // 新規

            issue = new HashMap<String, Object>();

            CommonInfo info = CommonInfo.getInstance();

            // New issue defaults: the master project, and for tracker, status and priority the
            // entry at index 0 of each master list, read through CommonUtil.getSafeList.
            issue.put("project", info.getMasterProject());
            issue.put("tracker",
                      CommonUtil.getSafeList(info.getTrackers(), 0));

            issue.put("status",
                      CommonUtil.getSafeList(info.getIssueStatuses(), 0));

            issue.put("priority",
                      CommonUtil.getSafeList(info.getPriorities(), 0));



            displayType = IssueCommonFragment.DisplayType.Create;

            view = inflater.inflate(R.layout.fragment_issue_create,
                                    container,
                                    false);
        }

        // Runs for both modes, after view, issue and displayType have all been set.
        setIssueInfo();

        return view;
    }
}
