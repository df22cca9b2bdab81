/*
 * Opens a new issue detail screen for a given issue id when a view is tapped.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.NameDTO;
import jp.co.valraro.redminepm.view.IssueDetailItemView;

public final class IssueDetailItemClickListener implements View.OnClickListener {

    /**
     * Id of the issue to open; it is the only real data placed in the issue passed on.
     */
    public final int issueId;

    public final IssueDetailActivity activity;

    public IssueDetailItemClickListener(int issueId, IssueDetailItemView itemView, IssueDetailActivity activity) {
        this.issueId = issueId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only the issue id is set; the other arguments are the defaults
        IssueDTO issue = new IssueDTO(null, new NameDTO(0, null), this.issueId, null, null, null, null, null, null, "", null, null, null, 0, null, null, new Date(), new Date(), null, 0.0, 0.0, null, null, null, null, null, null);
        // The new screen is started with plain startActivity, so no result comes back to the
        // current one.
        Intent intent = new Intent(this.activity.getActivity(), IssueDetailActivity.class);
        intent.putExtra("issue", issue);
        this.activity.startActivity(intent);
    }
}
