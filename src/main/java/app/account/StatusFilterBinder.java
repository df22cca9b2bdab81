/*
 * Adapts issue status values to the filter screen's option mapper. Options compare by raw value,
 * are labelled by string() and keyed by name(), and are written into a filter as name() for the
 * key and query() for the value. A null item, or a null filter in applyToFilter, throws
 * IllegalArgumentException, while a null option clears both filter fields.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDAO;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;

/**
 * Status filter option
 */
public final class StatusFilterBinder implements IssueFilterActivity.FilterOptionMapper {

    @Override
    public boolean isSameOption(Object item, Object another) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }

        // areEqual is a null-aware equals, so a null second option matches only a status whose raw
        // value is also null.
        return kotlin.jvm.internal.Intrinsics.areEqual((Object) ((IssueFilterDAO.Status) item).getRawValue(),
                (Object) (another != null ? ((IssueFilterDAO.Status) another).getRawValue() : null));
    }

    @Override
    public void applyToFilter(IssueFilterDTO filter, Object option) {
        if (filter == null) {
            throw new IllegalArgumentException("filter");
        }

        final IssueFilterDAO.Status status = (IssueFilterDAO.Status) option;
        // The key keeps the name (as toValueKey gives it), while the filter value takes the status's query form.
        filter.setFilterValueKey(status != null ? status.name() : null);
        filter.setFilterValue(status != null ? status.query() : null);
    }

    @Override
    public String toLabel(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // The label comes from string(), separate from the name() used as key.
        return ((IssueFilterDAO.Status) item).string();
    }

    @Override
    public String toValueKey(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item");
        }
        // Matches the key that applyToFilter stores, so a saved key maps back to its status.
        return ((IssueFilterDAO.Status) item).name();
    }
}
