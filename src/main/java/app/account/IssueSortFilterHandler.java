/*
 * Maps issue-sort options of type IssueFilterDAO.SortItem for the filter screen. string() gives
 * the displayed label and name() serves as the key and the equality test. query() is what the
 * filter stores as its value.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDAO;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import kotlin.jvm.internal.Intrinsics;

public final class IssueSortFilterHandler implements IssueFilterActivity.FilterOptionMapper {

    @Override
    public String toLabel(Object o) {
        IssueFilterDAO.SortItem item = (IssueFilterDAO.SortItem)o;
        return item.string();
    }

    @Override
    public String toValueKey(Object o) {
        IssueFilterDAO.SortItem item = (IssueFilterDAO.SortItem)o;
        return item.name();
    }

    @Override
    public boolean isSameOption(Object o1, Object o2) {
        IssueFilterDAO.SortItem item = (IssueFilterDAO.SortItem)o1;
        // Two options are the same when their names are equal; a null second option gives false
        // unless the first option's name is null.
        return Intrinsics.areEqual((Object)item.name(), (Object)(((IssueFilterDAO.SortItem)o2) != null ? ((IssueFilterDAO.SortItem)o2).name() : null));
    }

    @Override
    public void applyToFilter(IssueFilterDTO filter, Object o) {
        IssueFilterDAO.SortItem item = (IssueFilterDAO.SortItem)o;
        // Passing null resets the filter's key and value to null.
        filter.setFilterValueKey(item != null ? item.name() : null);
        filter.setFilterValue(item != null ? item.query() : null);
    }
}
