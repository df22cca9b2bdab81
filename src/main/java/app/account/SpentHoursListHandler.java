/*
 * Connects a list of spent-hour entries to IssueSpentHoursListActivity. Refresh calls refresh;
 * load-more calls loadSpentHours unless a load is running or the end was reached; bindItem opens
 * the edit screen for the given entry.
 */
package app.account;

import app.progress.ListItemDelegate;
import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.dto.ProjectStatus;
import jp.co.valraro.redminepm.dto.SpentHourDTO;

public final class SpentHoursListHandler extends ListItemDelegate<SpentHourDTO> {
    public final IssueSpentHoursListActivity activity;

    public SpentHoursListHandler(IssueSpentHoursListActivity issueSpentHoursListActivity) {
        this.activity = issueSpentHoursListActivity;
    }

    @Override // app.progress.ListItemDelegate
    public void onRefresh() {
        this.activity.refresh();
    }

    @Override // app.progress.ListItemDelegate
    public void onLoadMore() {
        IssueSpentHoursListActivity issueSpentHoursListActivity = this.activity;
        // These flags stop a second fetch while one is running, and stop fetches after
        // SpentHoursFetchHandler has set isEndReached.
        if (issueSpentHoursListActivity.isLoading || issueSpentHoursListActivity.isEndReached) {
            return;
        }
        issueSpentHoursListActivity.loadSpentHours();
    }

    @Override // app.progress.ListItemDelegate
    public void bindItem(SpentHourDTO obj, int i) {
        SpentHourDTO spentHourDTO = obj;
        if (spentHourDTO == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
            throw null;
        }
        IssueSpentHoursListActivity issueSpentHoursListActivity = this.activity;
        ProjectDTO projectDTO = issueSpentHoursListActivity.project;
        // Editing opens only for a project with status VALID, and any other status ignores the
        // item with no message. A project that was never set throws
        // UninitializedPropertyAccessException.
        if (projectDTO != null) {
            if (projectDTO.getStatus() == ProjectStatus.VALID) {
                issueSpentHoursListActivity.openEditActivity(spentHourDTO);
                return;
            }
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("project");
        throw null;
    }
}
