/*
 * Opens HelpActivity when the attached view is clicked. The intent is built from the application
 * context, but it is started from the account edit activity, so the help screen opens in that
 * activity's task.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.HelpActivity;

public final class HelpButtonClickListener implements View.OnClickListener {
    public final AccountEditActivity activity;

    public HelpButtonClickListener(AccountEditActivity accountEditActivity) {
        this.activity = accountEditActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.getApplicationContext(), HelpActivity.class);
        this.activity.startActivity(intent);
    }
}
