/*
 * Passes each check change of the button it is attached to on to
 * AccountEditActivity.refreshBasicAuth; the checked value itself is not passed on.
 */
package app.account;

import android.widget.CompoundButton;

import jp.co.valraro.redminepm.activity.AccountEditActivity;

public final class AccountEditCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AccountEditActivity activity;

    public AccountEditCheckedListener(AccountEditActivity accountEditActivity) {
        this.activity = accountEditActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.refreshBasicAuth();
    }
}
