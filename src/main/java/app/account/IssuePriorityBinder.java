package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.IssuePriorityDTO;

/**
 * Column for priority
 */
public final class IssuePriorityBinder implements IssueFilterActivity.FilterOptionMapper {

    @Override
    public boolean isSameItem(Object item, Object another) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }

        // Priorities match by property ID, and a null another never matches.
        return another != null && ((IssuePriorityDTO) item).getIssuePropertyID() ==
                ((IssuePriorityDTO) another).getIssuePropertyID();
    }

    @Override
    public void applyFilter(IssueFilterDTO filter, Object option) {
        if (filter == null) {
            throw new IllegalArgumentException("filter");
        }

        final IssuePriorityDTO priority = (IssuePriorityDTO) option;
        // Key and value both hold the priority ID as text, e.g. "3". A null option stores the
        // string "null", not null.
        filter.setFilterValueKey(String.valueOf(
                priority != null ? priority.getIssuePropertyID() : null));
        filter.setFilterValue(String.valueOf(
                priority != null ? priority.getIssuePropertyID() : null));

    }

    @Override
    public String getLabel(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // The label is the priority name, while getName returns the ID text that matches the
        // stored key.
        return ((IssuePriorityDTO) item).getName();
    }

    @Override
    public String getName(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        return String.valueOf(((IssuePriorityDTO) item).getIssuePropertyID());
    }
}
