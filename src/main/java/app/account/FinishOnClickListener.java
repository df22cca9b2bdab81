/*
 * Closes the IssueEditActivity when any button of the attached dialog is pressed; which dialog or
 * button it was is ignored.
 */
package app.account;

import android.content.DialogInterface;

import jp.co.valraro.redminepm.activity.IssueEditActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final IssueEditActivity activity;

    public FinishOnClickListener(IssueEditActivity issueEditActivity) {
        this.activity = issueEditActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
