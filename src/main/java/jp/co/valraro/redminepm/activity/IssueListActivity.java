package jp.co.valraro.redminepm.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;
import app.issue.list.IssueListFragment;

import h.m.a.r;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;

import k.q.c.i_2;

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
        setContentView(R.layout.activity_issue_list);
        a((Toolbar) findCachedView(ViewIds.commonToolbar));
        h.b.k.a actionBar = o();
        if (actionBar != null) {
            actionBar.c(true);
        }
        h.b.k.a actionBar2 = o();
        if (actionBar2 != null) {
            actionBar2.a(getString(R.string.ISSUE_LIST_TITLE));
        }
        r transaction = j().a();
        i_2.a((Object) transaction, "supportFragmentManager.beginTransaction()");
        transaction.a(R.id.issueListContents, new IssueListFragment(), null, 1);
        transaction.a();
    }
}
