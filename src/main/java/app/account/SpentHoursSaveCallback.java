/*
 * Closes the spent-hours edit screen after a successful save. It clears the edited flag, shows a
 * created or updated message and finishes the screen.
 */
package app.account;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import jp.co.valraro.redminepm.activity.IssueSpentHoursEditActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SpentHoursSaveCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final IssueSpentHoursEditActivity activity;

    public SpentHoursSaveCallback(IssueSpentHoursEditActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(Boolean result) {
        // true means a new entry was created and false that an existing one was updated; the
        // argument must be non-null because it is unboxed.
        boolean isNew = result.booleanValue();
        this.activity.setEdited(false);
        Activity activity = this.activity;
        String message;
        if (isNew) {
            message = activity.getString(jp.co.valraro.redminepm.R.string.INFO_CREATED);
        } else {
            message = activity.getString(jp.co.valraro.redminepm.R.string.INFO_UPDATED);
        }
        activity = this.activity;
        // The toast is skipped if the screen is already finishing, but finish is still called
        // below.
        if (!activity.isFinishing()) {
            // Long toast shown at the top of the screen
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            // It is placed at the top and shifted down by the common toast margin dimension,
            // converted to pixels.
            toast.setGravity(Gravity.TOP,
                0,
                activity.getResources().getDimensionPixelSize(jp.co.valraro.redminepm.R.dimen.commonToastYOffsetMargin));
            toast.show();
        }
        this.activity.finish();
        return Unit.INSTANCE;
    }
}
