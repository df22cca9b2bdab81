package app.account;

import app.network.DialogHelper;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.IssueSpentHoursListActivity;

/**
 * Shows a load error dialog, then runs callback.
 */
public final class SpentHoursErrorHandler extends k.q.c.j_2 implements k.q.b.b<String, k.k_2> {
    public final k.q.b.a callback;
    public final IssueSpentHoursListActivity activity;

    @Override // k.q.b.b
    public k.k_2 a(String message) {
        DialogHelper dialogHelper = new DialogHelper(this.activity.getActivity());
        // A null message falls back to the ERROR_SYSTEM text.
        if (message == null) {
            message = this.activity.getString(R.string.ERROR_SYSTEM);
            k.q.c.i_2.a((Object) message, "getString(R.string.ERROR_SYSTEM)");
        }
        dialogHelper.showErrorDialog(message);
        // callback runs after every error, once the dialog has been shown.
        this.callback.invoke();
        return k.k_2.a;
    }

    public SpentHoursErrorHandler(IssueSpentHoursListActivity issueSpentHoursListActivity, k.q.b.a callback) {
        super(1);
        this.activity = issueSpentHoursListActivity;
        this.callback = callback;
    }
}
