/*
 * Handles the outcome of the login that AccountSaveHandler starts. It hides the edit screen's
 * loading indicator, then shows the error in a non-cancelable dialog or, on success, makes the
 * saved account current and restarts the app at RootTabActivity. It reads the activity and the
 * edited DTO through its parent handler, so it only works as the login callback built there.
 */
package app.account;

import android.content.Intent;

import app.network.ApiException;
import app.network.DialogHelper;
import app.network.Session;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.RootTabActivity;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AccountDTO;

public final class AccountDeleteHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<ApiException, kotlin.Unit> {
    public final AccountSaveHandler parent;

    public AccountDeleteHandler(AccountSaveHandler accountSaveHandler) {
        super(1);
        this.parent = accountSaveHandler;
    }

    @Override // kotlin.jvm.functions.Function1
    public kotlin.Unit invoke(ApiException apiException) {
        // This runs before the branch, so the indicator is hidden on both the error path and the
        // success path.
        this.parent.activity.getLoading().hide();
        if (apiException != null) {
            DialogHelper dialogHelper = new DialogHelper(this.parent.activity);
            DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
            params.setCancelable(false);
            params.setMessage(apiException.getDisplayMessage());
            dialogHelper.showDialog(params);
        } else {
            // Looks up the stored account by the edited DTO's pkID and takes the first match. With
            // no match, the session is not changed and no restart happens; the edit screen just
            // finishes.
            AccountDTO accountDTO = (AccountDTO) kotlin.collections.CollectionsKt.firstOrNull(AccountDAO.INSTANCE.get(this.parent.dto.getPkID()));
            if (accountDTO != null) {
                // The session gets the copy read from AccountDAO, while setCurrent below is given
                // the in-memory DTO from the edit screen.
                Session.INSTANCE.setAccount(accountDTO);
                AccountDAO.INSTANCE.setCurrent(this.parent.dto);
                // Start a fresh task with the root screen
                Intent intent = new Intent(this.parent.activity.getActivity(), RootTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.parent.activity.startActivity(intent);
            }
            this.parent.activity.finish();
        }
        return kotlin.Unit.INSTANCE;
    }
}
