/*
 * Drives the single-choice list of time-entry activities on the spent-hours edit screen. Each item
 * is labelled by its name. It is shown checked when its id matches the activity of the spent-hour
 * record being edited.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueSpentHoursEditActivity;
import jp.co.valraro.redminepm.dto.NameDTO;
import jp.co.valraro.redminepm.dto.SpentHourDTO;
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO;
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView;

public final class SpentHoursActivityPicker
    extends IssueSpentHoursEditActivity.EditWatcher
    implements TitleLabelClickableItemView.SingleChoiceHandler<TimeEntryActivityDTO> {

    public final IssueSpentHoursEditActivity activity;

    public SpentHoursActivityPicker(IssueSpentHoursEditActivity activity) {
        // EditWatcher is an inner class of IssueSpentHoursEditActivity, so it must be constructed
        // on an activity instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public String itemLabel(TimeEntryActivityDTO model) {
        TimeEntryActivityDTO item = model;
        return item.getName();
    }

    @Override
    public boolean isChecked(TimeEntryActivityDTO model) {
        TimeEntryActivityDTO item = model;
        int activityId = item.getTimeEntryActivityID();
        SpentHourDTO spentHour = this.activity.spentHour;
        NameDTO spentHourActivity;
        // With no record or no activity set, no item is checked. For example, record activity id 9
        // checks only the item whose id is 9.
        if (spentHour != null && (spentHourActivity = spentHour.getActivity()) != null) {
            return activityId == spentHourActivity.getId();
        }
        return false;
    }

    @Override
    public void onIndexSelected(Integer index) {
    }
}
