/*
 * Receives the result of a first request for the account being edited, either an API key or an
 * error. On success it starts a login, which AccountDeleteHandler completes. The three fields are
 * shared with that handler, which reads them through its parent reference.
 */
package app.account;

import app.account.sync.RedmineApi;
import app.network.ApiException;
import app.network.DialogHelper;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.dto.AccountDTO;

public final class AccountSaveHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function2<String, ApiException, kotlin.Unit> {
    public final AccountEditActivity activity;
    public final AccountDTO dto;
    public final RedmineApi apiClient;

    public AccountSaveHandler(AccountEditActivity accountEditActivity, AccountDTO accountDTO, RedmineApi redmineApi) {
        super(2);
        this.activity = accountEditActivity;
        this.dto = accountDTO;
        this.apiClient = redmineApi;
    }

    @Override // kotlin.jvm.functions.Function2
    public kotlin.Unit invoke(String apiKey, ApiException apiException) {
        // On error the indicator is hidden here because no login follows. On success it stays
        // visible until AccountDeleteHandler hides it.
        if (apiException != null) {
            this.activity.getLoading().hide();
            DialogHelper dialogHelper = new DialogHelper(this.activity);
            DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
            params.setCancelable(false);
            params.setMessage(apiException.getDisplayMessage());
            dialogHelper.showDialog(params);
        } else {
            if (apiKey != null) {
                // A null key keeps whatever key the DTO already holds.
                this.dto.setApiKey(apiKey);
            }
            this.apiClient.login(this.dto, new AccountDeleteHandler(this));
        }
        return kotlin.Unit.INSTANCE;
    }
}
