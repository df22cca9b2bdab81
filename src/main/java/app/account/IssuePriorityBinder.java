/*
 * Adapts issue priority objects to the filter screen's option mapper, comparing, keying and
 * storing them by their priority ID and labelling them by name. Every method casts its untyped
 * arguments to IssuePriorityDTO, so another type fails the cast. A null item, or a null filter in
 * applyToFilter, throws IllegalArgumentException, while a null option clears both filter fields.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.IssuePriorityDTO;

/**
 * Column for priority
 */
public final class IssuePriorityBinder implements IssueFilterActivity.FilterOptionMapper {

    @Override
    public boolean isSameOption(Object item, Object another) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }

        // Two priorities match when their IDs compare equal, whatever their names; a null second
        // option never matches.
        return another != null && ((IssuePriorityDTO) item).getIssuePropertyID() ==
                ((IssuePriorityDTO) another).getIssuePropertyID();
    }

    @Override
    public void applyToFilter(IssueFilterDTO filter, Object option) {
        if (filter == null) {
            throw new IllegalArgumentException("filter");
        }

        final IssuePriorityDTO priority = (IssuePriorityDTO) option;
        // Key and value both hold the priority ID as text, e.g. "3". A null option stores null.
        filter.setFilterValueKey(
                priority != null ? String.valueOf(priority.getIssuePropertyID()) : null);
        filter.setFilterValue(
                priority != null ? String.valueOf(priority.getIssuePropertyID()) : null);

    }

    @Override
    public String toLabel(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // The label is the priority's name as the DTO holds it.
        return ((IssuePriorityDTO) item).getName();
    }

    @Override
    public String toValueKey(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // Gives the same text that applyToFilter stores as the key, e.g. ID 3 gives "3", so a
        // stored key and this key agree.
        return String.valueOf(((IssuePriorityDTO) item).getIssuePropertyID());
    }
}
