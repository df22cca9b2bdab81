/*
 * Shows project settings: a toolbar with an up button and a title, and one switch for showing
 * ended projects. The switch starts from the session account's flag, and later changes go to
 * ShowEndProjectListener.
 */
package jp.co.valraro.redminepm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;
import app.account.ShowEndProjectListener;
import app.network.Session;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.AccountDTO;

public final class ProjectSettingsActivity extends BaseActivity {
    public HashMap viewsById;

    /**
     * Lazy ID-to-view cache; a missing view is stored as null and looked up again on the next
     * call.
     */
    public View findCachedView(int i) {
        if (this.viewsById == null) {
            this.viewsById = new HashMap();
        }
        View view = (View) this.viewsById.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewsById.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_project_settings);
        setSupportActionBar((Toolbar) findCachedView(ViewIds.commonToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(getString(R.string.PROJECT_SETTING_TITLE));
        }
        // Defaults to off, so with no account the switch shows unchecked. It is on only when an
        // account exists and its show-end flag is true.
        boolean checked = false;
        Switch switchR = (Switch) findCachedView(ViewIds.projectSettingsShowEndSwitch);
        AccountDTO account = Session.INSTANCE.getAccount();
        if (account != null && account.getShowEndProject()) {
            checked = true;
        }
        switchR.setChecked(checked);
        // The listener is attached after setChecked, so the initial state is not reported as a
        // user change.
        switchR.setOnCheckedChangeListener(new ShowEndProjectListener(switchR));
    }
}
