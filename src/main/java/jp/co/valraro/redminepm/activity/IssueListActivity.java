/*
 * Hosts the issue list. It sets the layout, installs the shared toolbar with an up button and a
 * localized title, then adds a new list fragment into the content container.
 */
package jp.co.valraro.redminepm.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;
import app.issue.list.IssueListFragment;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;


public final class IssueListActivity extends BaseActivity {
    public HashMap viewsById;

    @Override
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
        // The layout must be set first, because both the toolbar and the fragment container are
        // looked up from it.
        setContentView(R.layout.activity_issue_list);
        setSupportActionBar((Toolbar) findCachedView(ViewIds.commonToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(getString(R.string.ISSUE_LIST_TITLE));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fails fast with an exception if the fragment manager returns no transaction.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) transaction, "supportFragmentManager.beginTransaction()");
        transaction.add(R.id.issueListContents, new IssueListFragment());
        // commit schedules the addition, so the fragment is attached on a later main-thread pass
        // rather than before onCreate returns.
        transaction.commit();
    }
}
