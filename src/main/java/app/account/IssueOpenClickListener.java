/*
 * Opens a fresh issue detail screen for one issue id on tap and hands over a placeholder issue
 * built from that id.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.NameDTO;

public final class IssueOpenClickListener implements View.OnClickListener {

    /**
     * The id of the issue to open, fixed when the listener is created.
     */
    public final int issueId;

    public final IssueDetailActivity activity;

    public IssueOpenClickListener(int issueId, IssueDetailActivity activity) {
        this.issueId = issueId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only the issue id is set; the other arguments are the defaults
        IssueDTO issue = new IssueDTO(null, new NameDTO(0, null), this.issueId, null, null, null, null, null, null, "", null, null, null, 0, null, null, new Date(), new Date(), null, 0.0, 0.0, null, null, null, null, null, null);
        Intent intent = new Intent(this.activity.getActivity(), IssueDetailActivity.class);
        intent.putExtra("issue", issue);
        // It is started without a request code, so the current screen receives no result when the
        // new one closes.
        this.activity.startActivity(intent);
    }
}
