/*
 * Maps issue categories for the issue filter screen: the category name is the label, and its
 * numeric ID as text is both the value key and the filter value. Two options match when their IDs
 * are equal, even if they are different objects.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueCategoryDTO;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;

public final class IssueCategoryFilterOption implements IssueFilterActivity.FilterOptionMapper<IssueCategoryDTO> {
    public IssueCategoryFilterOption() {
    }

    @Override
    public String toLabel(IssueCategoryDTO issueCategoryDTO) {
        if (issueCategoryDTO != null) {
            return issueCategoryDTO.getName();
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
        throw null;
    }

    @Override
    public String toValueKey(IssueCategoryDTO issueCategoryDTO) {
        if (issueCategoryDTO != null) {
            return String.valueOf(issueCategoryDTO.getIssueCategoryID());
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
        throw null;
    }

    @Override
    public boolean isSameOption(IssueCategoryDTO issueCategoryDTO, IssueCategoryDTO issueCategoryDTO2) {
        if (issueCategoryDTO != null) {
            int issueCategoryID = issueCategoryDTO.getIssueCategoryID();
            return issueCategoryDTO2 != null && issueCategoryID == issueCategoryDTO2.getIssueCategoryID();
        } else {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
            throw null;
        }
    }

    @Override
    public void applyToFilter(IssueFilterDTO issueFilterDTO, IssueCategoryDTO issueCategoryDTO) {
        if (issueFilterDTO != null) {
            Integer num = null;
            issueFilterDTO.setFilterValueKey(issueCategoryDTO != null ? String.valueOf(issueCategoryDTO.getIssueCategoryID()) : null);
            if (issueCategoryDTO != null) {
                num = Integer.valueOf(issueCategoryDTO.getIssueCategoryID());
            }
            issueFilterDTO.setFilterValue(num != null ? String.valueOf(num) : null);
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("filter");
        throw null;
    }
}
