/*
 * Handles the result of saving a wiki page. A non-null string is an error message, which is shown
 * in a dialog while the editor stays open. Null means success: a long toast near the top confirms
 * creation, and the editor activity is finished.
 */
package app.account;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import app.network.DialogHelper;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.WikiEditActivity;

public final class WikiSaveCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final WikiEditActivity activity;

    @Override
    public kotlin.Unit invoke(String object) {
        String message = object;
        if (message != null) {
            new DialogHelper(this.activity).showErrorDialog(message);
        } else {
            Activity activity = this.activity;
            if (activity == null) {
                kotlin.jvm.internal.Intrinsics.throwJavaNpe("activity");
                throw null;
            }
            String string = activity.getString(R.string.INFO_CREATED);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.INFO_CREATED)");
            // The toast is skipped when the activity is already finishing, but finish is called
            // either way.
            if (!activity.isFinishing()) {
                Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
                // The vertical offset is read from a dimension resource, so the toast sits that
                // many pixels below the top edge.
                toast.setGravity(Gravity.TOP, 0,
                        activity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
                toast.show();
            }
            activity.finish();
        }
        return kotlin.Unit.INSTANCE;
    }

    public WikiSaveCallback(WikiEditActivity wikiEditActivity) {
        super(1);
        this.activity = wikiEditActivity;
    }
}
