/*
 * Maps versions for the issue filter screen in the same way as categories: the name is the label,
 * the version ID as text is both key and value, and options match by ID alone.
 */
package app.account;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.VersionDTO;

public final class VersionFilterOption implements IssueFilterActivity.FilterOptionMapper<VersionDTO> {
    public VersionFilterOption() {
    }

    @Override
    public String toLabel(VersionDTO versionDTO) {
        if (versionDTO != null) {
            return versionDTO.getName();
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
        throw null;
    }

    @Override
    public String toValueKey(VersionDTO versionDTO) {
        if (versionDTO != null) {
            return String.valueOf(versionDTO.getVersionID());
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
        throw null;
    }

    @Override
    public boolean isSameOption(VersionDTO versionDTO, VersionDTO versionDTO2) {
        if (versionDTO != null) {
            int versionID = versionDTO.getVersionID();
            return versionDTO2 != null && versionID == versionDTO2.getVersionID();
        } else {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
            throw null;
        }
    }

    @Override
    public void applyToFilter(IssueFilterDTO issueFilterDTO, VersionDTO versionDTO) {
        if (issueFilterDTO != null) {
            Integer num = null;
            issueFilterDTO.setFilterValueKey(versionDTO != null ? String.valueOf(versionDTO.getVersionID()) : null);
            if (versionDTO != null) {
                num = Integer.valueOf(versionDTO.getVersionID());
            }
            issueFilterDTO.setFilterValue(num != null ? String.valueOf(num) : null);
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("filter");
        throw null;
    }
}
