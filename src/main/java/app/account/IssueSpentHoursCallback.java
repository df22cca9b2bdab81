/*
 * Refreshes the spent-hours field of IssueEditActivity from a re-fetched issue, and hides the
 * loader on every outcome.
 */
package app.account;

import app.ui.ids.ViewIds;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.IssueWrapperDTO;
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView;

public final class IssueSpentHoursCallback implements ResponseListener<IssueWrapperDTO> {
    public final IssueEditActivity activity;

    public IssueSpentHoursCallback(IssueEditActivity issueEditActivity) {
        this.activity = issueEditActivity;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssueWrapperDTO> httpResponse) {
        IssueDTO issue;
        // The flag is set before the null checks, so a change is recorded even when the response
        // carries no issue. onError leaves the flag as it was.
        this.activity.isSpentHoursChanged = true;
        if (httpResponse == null) {
            IssueEditActivity.getLoader(this.activity).hide();
            return;
        }
        IssueWrapperDTO issueWrapperDTO = httpResponse.body;
        if (issueWrapperDTO == null || (issue = issueWrapperDTO.getIssue()) == null) {
            IssueEditActivity.getLoader(this.activity).hide();
            return;
        }
        ((TitleLabelClickableItemView) this.activity.findCachedView(ViewIds.issueEditSpentHours)).setText(String.valueOf(issue.getSpentHours()));
        IssueEditActivity.getLoader(this.activity).hide();
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        // Errors only hide the loader: the field keeps its old value and no message is shown.
        IssueEditActivity.getLoader(this.activity).hide();
    }
}
