/*
 * Adapts tracker objects to the filter screen's option mapper, using the tracker ID for identity,
 * for the value key and for both stored filter fields, and the tracker name as label. A null item,
 * or a null filter in applyToFilter, throws IllegalArgumentException; an object of another type
 * fails the cast.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.TrackerDTO;

/**
 * Column for tracker
 */
public final class TrackerFilterBinder implements IssueFilterActivity.FilterOptionMapper {

    @Override
    public boolean isSameOption(Object item, Object another) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // A null second option never matches; otherwise only the IDs are compared.
        return another != null
                && ((TrackerDTO) item).getTrackerID() == ((TrackerDTO) another).getTrackerID();
    }

    @Override
    public void applyToFilter(IssueFilterDTO filter, Object option) {
        if (filter == null) {
            throw new IllegalArgumentException("filter");
        }
        final TrackerDTO tracker = (TrackerDTO) option;
        // Key and value both hold the tracker ID as text, e.g. "2". A null option stores null.
        filter.setFilterValueKey(
                tracker != null ? String.valueOf(tracker.getTrackerID()) : null);
        filter.setFilterValue(
                tracker != null ? String.valueOf(tracker.getTrackerID()) : null);
    }

    @Override
    public String toLabel(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // The label is the tracker name as the DTO holds it.
        return ((TrackerDTO) item).getName();
    }

    @Override
    public String toValueKey(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // Same text as the key that applyToFilter stores, e.g. ID 2 gives "2".
        return String.valueOf(((TrackerDTO) item).getTrackerID());
    }
}
