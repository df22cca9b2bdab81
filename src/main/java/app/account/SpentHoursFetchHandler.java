/*
 * Appends one fetched page of spent-hour entries to IssueSpentHoursListActivity and updates its
 * paging state: the total count, the end flag and the next offset.
 */
package app.account;

import java.util.ArrayList;

import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;
import jp.co.valraro.redminepm.dto.SpentHourDTO;

public final class SpentHoursFetchHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function2<Integer, ArrayList<SpentHourDTO>, kotlin.Unit> {
    public final kotlin.jvm.functions.Function0 callback;
    public final IssueSpentHoursListActivity activity;

    @Override // kotlin.jvm.functions.Function2
    public kotlin.Unit invoke(Integer totalCount, ArrayList<SpentHourDTO> results) {
        int intValue = totalCount.intValue();
        // results must be non-null; null throws a NullPointerException before any state changes.
        if (results == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("results");
            throw null;
        }
        this.activity.getSpentHours().addAll(results);
        this.activity.totalCount = intValue;
        // With totalCount 45 and pages of 25, the list holds 25 after the first page, which is not
        // the end. After the second page it holds 45, which sets isEndReached.
        if (intValue <= this.activity.getSpentHours().size()) {
            this.activity.isEndReached = true;
        }
        IssueSpentHoursListActivity issueSpentHoursListActivity = this.activity;
        // offset grows by pageSize, not by results.size(), so a short page still moves it a full
        // page.
        issueSpentHoursListActivity.offset += issueSpentHoursListActivity.pageSize;
        this.callback.invoke();
        return kotlin.Unit.INSTANCE;
    }

    public SpentHoursFetchHandler(IssueSpentHoursListActivity issueSpentHoursListActivity, kotlin.jvm.functions.Function0 callback) {
        super(2);
        this.activity = issueSpentHoursListActivity;
        this.callback = callback;
    }
}
