/*
 * Handles the settings screen's sync button by first showing a confirmation dialog. On OK it shows
 * a progress overlay and logs the current session account in again through RedmineApi. When the
 * login callback arrives, the overlay is hidden. If the screen is still shown, a system error
 * dialog or a completion toast then reports the outcome.
 */
package app.issue.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.account.sync.RedmineApi;
import app.network.ApiException;
import app.network.DialogHelper;
import app.network.Session;
import app.progress.ProgressOverlay;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.AccountDTO;

import kotlin.Unit;

public final class SyncClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    @Override
    public final void onClick(View view) {
        // The dialog is built on the context of the object returned by getFragment, which must be
        // non-null here.
        Context context = fragment.getFragment().getContext();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(context, "fragment.context");
        DialogHelper dialogHelper = new DialogHelper(context);
        DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
        // Only the message and OK action are set on the otherwise default parameters; nothing runs
        // until the user confirms.
        params.setMessage(fragment.getString(R.string.INFO_MASTER_DATA_SYNC_MESSAGE));
        params.setActionOK(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // progressOverlay must have been set up by the settings fragment before the user
                // can confirm, or this throws.
                ProgressOverlay progressOverlay = fragment.progressOverlay;
                if (progressOverlay == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loading");
                    throw null;
                }
                progressOverlay.show();
                // With no logged-in account there is nothing to sync, so the overlay is hidden at
                // once.
                AccountDTO account = Session.INSTANCE.getAccount();
                if (account != null) {
                    // Receives the sync result; a null error means success.
                    final class SyncResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                        @Override
                        public Object invoke(Object result) {
                            ApiException error = (ApiException) result;
                            ProgressOverlay progressOverlay = fragment.progressOverlay;
                            if (progressOverlay == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loading");
                                throw null;
                            }
                            // Hidden first, on every outcome, so the checks below cannot leave it
                            // showing.
                            progressOverlay.hide();
                            // Feedback is dropped if the fragment has left its activity or the
                            // object from getFragment is no longer attached to a window.
                            if (fragment.getActivity() != null) {
                                if (fragment.getFragment().isAttachedToWindow()) {
                                    if (error != null) {
                                        // Any error gets the same generic system error message;
                                        // the exception's details are not shown.
                                        Context context = fragment.getFragment().getContext();
                                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(context, "fragment.context");
                                        DialogHelper dialogHelper = new DialogHelper(context);
                                        String a = fragment.getString(R.string.ERROR_SYSTEM);
                                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(a, "getString(R.string.ERROR_SYSTEM)");
                                        dialogHelper.showErrorDialog(a);
                                    } else {
                                        Fragment settings = fragment;
                                        Activity activity = settings.getActivity();
                                        if (activity != null) {
                                            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(activity, "it");
                                            String message = settings.getString(R.string.INFO_COMPLETE);
                                            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.INFO_COMPLETE)");
                                            // A finishing activity gets no toast; otherwise a long
                                            // toast appears at the top, pushed down by the
                                            // commonToastYOffsetMargin dimension.
                                            if (!activity.isFinishing()) {
                                                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
                                                toast.show();
                                            }
                                        }
                                    }
                                }
                            }
                            return Unit.INSTANCE;
                        }

                        public SyncResultCallback() {
                            super(1);
                        }
                    }
                    // Sync is done by a login call with the stored account, and its result arrives
                    // in SyncResultCallback.
                    new RedmineApi().login(account, new SyncResultCallback());
                } else {
                    progressOverlay.hide();
                }
            }
        });
        dialogHelper.showDialog(params);
    }

    public SyncClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
}
