/*
 * Handles the response to creating an issue from IssueEditActivity. A body holding an issue counts
 * as success: the activity's flags are updated, a toast shows the new issue number, an OK result
 * is set and the screen finishes. A null response, body or issue, and every onError call, instead
 * show an error dialog and hide the loader, and the screen stays open.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import app.network.DialogHelper;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.IssueWrapperDTO;

public final class IssueCreateCallback implements ResponseListener<IssueWrapperDTO> {
    public final IssueEditActivity activity;

    public IssueCreateCallback(IssueEditActivity issueEditActivity) {
        this.activity = issueEditActivity;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssueWrapperDTO> httpResponse) {
        IssueDTO issue;
        if (httpResponse != null) {
            IssueWrapperDTO issueWrapperDTO = httpResponse.body;
            if (issueWrapperDTO != null && (issue = issueWrapperDTO.getIssue()) != null) {
                int issueID = issue.getIssueID();
                IssueEditActivity issueEditActivity = this.activity;
                // isCommentEdited is cleared because the comment was sent with the new issue, and
                // isIssueUpdated records the change.
                issueEditActivity.isCommentEdited = false;
                issueEditActivity.isIssueUpdated = true;
                Activity activity = issueEditActivity.getActivity();
                // The resource is a format pattern filled with the new id; for example, issue 42
                // puts 42 in its placeholder.
                String message = String.format(this.activity.getString(R.string.INFO_CREATE_ISSUE), Integer.valueOf(issueID));
                // The toast is skipped if the activity is already finishing, but the result and
                // finish below still run.
                if (!activity.isFinishing()) {
                    // Long toast shown near the top of the screen
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    // The vertical offset comes from commonToastYOffsetMargin.
                    toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
                    toast.show();
                }
                // The caller receives RESULT_OK with isIssueUpdated=true as an extra.
                this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("isIssueUpdated", true));
                this.activity.finish();
                return;
            }
        }
        // This is reached when the response, its body or the issue is null, so a success status
        // without a usable issue is shown as a system error.
        DialogHelper dialogHelper = new DialogHelper(this.activity.getActivity());
        String string = this.activity.getString(R.string.ERROR_SYSTEM);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) string, "getString(R.string.ERROR_SYSTEM)");
        dialogHelper.showErrorDialog(string);
        IssueEditActivity.getLoader(this.activity).hide();
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        DialogHelper dialogHelper = new DialogHelper(this.activity.getActivity());
        // A null server message falls back to the generic system error text; the status code is
        // never shown.
        if (str == null) {
            str = this.activity.getString(R.string.ERROR_SYSTEM);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) str, "getString(R.string.ERROR_SYSTEM)");
        }
        dialogHelper.showErrorDialog(str);
        IssueEditActivity.getLoader(this.activity).hide();
    }
}
