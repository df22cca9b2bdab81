/*
 * Reports a failed spent-hours load on IssueSpentHoursListActivity with an error dialog, then runs
 * the callback it was built with.
 */
package app.account;

import app.network.DialogHelper;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;

public final class SpentHoursErrorHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final kotlin.jvm.functions.Function0 callback;
    public final IssueSpentHoursListActivity activity;

    @Override // kotlin.jvm.functions.Function1
    public kotlin.Unit invoke(String message) {
        DialogHelper dialogHelper = new DialogHelper(this.activity.getActivity());
        // A null message falls back to the generic system error text.
        if (message == null) {
            message = this.activity.getString(R.string.ERROR_SYSTEM);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) message, "getString(R.string.ERROR_SYSTEM)");
        }
        dialogHelper.showErrorDialog(message);
        // The callback runs after the dialog, just as SpentHoursFetchHandler runs it after a
        // success, so the caller gets one completion call on either path.
        this.callback.invoke();
        return kotlin.Unit.INSTANCE;
    }

    public SpentHoursErrorHandler(IssueSpentHoursListActivity issueSpentHoursListActivity, kotlin.jvm.functions.Function0 callback) {
        super(1);
        this.activity = issueSpentHoursListActivity;
        this.callback = callback;
    }
}
