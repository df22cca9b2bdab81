package app.account;

import java.util.ArrayList;

import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;
import jp.co.valraro.redminepm.dto.SpentHourDTO;

/**
 * Appends one fetched page of spent hours and moves the paging state forward.
 */
public final class SpentHoursFetchHandler extends k.q.c.j_2 implements k.q.b.c<Integer, ArrayList<SpentHourDTO>, k.k_2> {
    public final k.q.b.a callback;
    public final IssueSpentHoursListActivity activity;

    @Override // k.q.b.c
    public k.k_2 a(Integer totalCount, ArrayList<SpentHourDTO> results) {
        // totalCount is unboxed before results is checked, so a null totalCount throws
        // NullPointerException.
        int intValue = totalCount.intValue();
        if (results == null) {
            k.q.c.i_2.a("results");
            throw null;
        }
        IssueSpentHoursListActivity.getSpentHours(this.activity).addAll(results);
        this.activity.selectedId = intValue;
        // The end is reached once the loaded count meets the total. For example, a total of 45
        // with 45 items loaded.
        if (intValue <= IssueSpentHoursListActivity.getSpentHours(this.activity).size()) {
            this.activity.isEndReached = true;
        }
        IssueSpentHoursListActivity issueSpentHoursListActivity = this.activity;
        // offset always advances by pageSize, even when fewer results came back.
        issueSpentHoursListActivity.offset += issueSpentHoursListActivity.pageSize;
        this.callback.invoke();
        return k.k_2.a;
    }

    public SpentHoursFetchHandler(IssueSpentHoursListActivity issueSpentHoursListActivity, k.q.b.a callback) {
        super(2);
        this.activity = issueSpentHoursListActivity;
        this.callback = callback;
    }
}
