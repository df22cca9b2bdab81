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
        k.q.c.i_2.a("item");
        throw null;
    }

    @Override
    public String toValueKey(VersionDTO versionDTO) {
        if (versionDTO != null) {
            return String.valueOf(versionDTO.getVersionID());
        }
        k.q.c.i_2.a("item");
        throw null;
    }

    @Override
    public boolean isSameOption(VersionDTO versionDTO, VersionDTO versionDTO2) {
        if (versionDTO != null) {
            int versionID = versionDTO.getVersionID();
            return versionDTO2 != null && versionID == versionDTO2.getVersionID();
        } else {
            k.q.c.i_2.a("item");
            throw null;
        }
    }

    @Override
    public void applyToFilter(IssueFilterDTO issueFilterDTO, VersionDTO versionDTO) {
        if (issueFilterDTO != null) {
            Integer num = null;
            issueFilterDTO.setFilterValueKey(String.valueOf(versionDTO != null ? Integer.valueOf(versionDTO.getVersionID()) : null));
            if (versionDTO != null) {
                num = Integer.valueOf(versionDTO.getVersionID());
            }
            issueFilterDTO.setFilterValue(String.valueOf(num));
            return;
        }
        k.q.c.i_2.a("filter");
        throw null;
    }
}
