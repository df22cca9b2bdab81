package app.issue.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import k.k_2;
import k.q.c.i_2;

public final class SyncClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    @Override
    public final void onClick(View view) {
        Context context = SettingsFragment.getRootView(fragment).getContext();
        i_2.a(context, "fragment.context");
        DialogHelper dialogHelper = new DialogHelper(context);
        DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
        params.message = fragment.a(R.string.INFO_MASTER_DATA_SYNC_MESSAGE);
        params.actionOK = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ProgressOverlay progressOverlay = fragment.progressOverlay;
                if (progressOverlay == null) {
                    i_2.b("loading");
                    throw null;
                }
                progressOverlay.show();
                // Without a signed-in account no request is sent.
                AccountDTO account = Session.INSTANCE.getAccount();
                if (account != null) {
                    // Receives the sync result; a null error means success.
                    final class SyncResultCallback extends k.q.c.j_2 implements k.q.b.b {
                        @Override
                        public Object a(Object result) {
                            ApiException error = (ApiException) result;
                            ProgressOverlay progressOverlay = fragment.progressOverlay;
                            if (progressOverlay == null) {
                                i_2.b("loading");
                                throw null;
                            }
                            progressOverlay.hide();
                            // The overlay is hidden first in every case; feedback appears only
                            // while the fragment still has its activity and its root view is
                            // attached, so a result that arrives after the screen is gone is
                            // dropped.
                            if (fragment.g() != null) {
                                if (SettingsFragment.getRootView(fragment).isAttachedToWindow()) {
                                    // Every error, whatever its kind, is shown as the same generic
                                    // system error.
                                    if (error != null) {
                                        Context context = SettingsFragment.getRootView(fragment).getContext();
                                        i_2.a(context, "fragment.context");
                                        DialogHelper dialogHelper = new DialogHelper(context);
                                        String a = fragment.a(R.string.ERROR_SYSTEM);
                                        i_2.a(a, "getString(R.string.ERROR_SYSTEM)");
                                        dialogHelper.showErrorDialog(a);
                                    } else {
                                        Fragment settings = fragment;
                                        Activity activity = settings.g();
                                        if (activity != null) {
                                            i_2.a(activity, "it");
                                            String a2 = settings.a(R.string.INFO_COMPLETE);
                                            i_2.a(a2, "getString(R.string.INFO_COMPLETE)");
                                            // A long toast at the top of the screen, pushed down
                                            // by the common offset; skipped while the activity is
                                            // finishing.
                                            if (!activity.isFinishing()) {
                                                Toast makeText = Toast.makeText(activity, a2, 1);
                                                makeText.setGravity(48, 0, activity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
                                                makeText.show();
                                            }
                                        }
                                    }
                                }
                            }
                            return k_2.a;
                        }

                        public SyncResultCallback() {
                            super(1);
                        }
                    }
                    // The login request carries the sync; its callback receives the error, or null
                    // on success.
                    new RedmineApi().login(account, new SyncResultCallback());
                }
            }
        };
        dialogHelper.showDialog(params);
    }

    public SyncClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
}
