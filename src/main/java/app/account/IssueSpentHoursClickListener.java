/*
 * Opens the spent-hours list for the issue shown in the issue detail screen and passes it that
 * issue and its project.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;

public final class IssueSpentHoursClickListener implements View.OnClickListener {

    public final IssueDetailActivity activity;

    public IssueSpentHoursClickListener(IssueDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.getActivity(), IssueSpentHoursListActivity.class);
        intent.putExtra("issue", this.activity.getIssue());
        intent.putExtra("project", this.activity.getProject());
        IssueDetailActivity issueDetailActivity = this.activity;
        // The spent-hours request code tags the returned result so the issue detail screen can
        // tell it apart from other launches.
        issueDetailActivity.startActivityForResult(intent, issueDetailActivity.getSpentHoursRequestCode());
    }
}
