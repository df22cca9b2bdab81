/*
 * Shows an error dialog on the spent-hours edit screen for a failure message.
 */
package app.account;

import app.network.DialogHelper;
import jp.co.valraro.redminepm.activity.IssueSpentHoursEditActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ShowErrorDialogCallback extends Lambda<Unit> implements Function1<String, Unit> {

    public final IssueSpentHoursEditActivity activity;

    public ShowErrorDialogCallback(IssueSpentHoursEditActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(String str) {
        DialogHelper dialogHelper = new DialogHelper(this.activity);
        String string = str;
        // A null message falls back to the generic system error text from the app's resources, so
        // the dialog always has text.
        if (string == null) {
            string = this.activity.getString(jp.co.valraro.redminepm.R.string.ERROR_SYSTEM);
        }
        dialogHelper.showErrorDialog(string);
        return Unit.INSTANCE;
    }
}
