package app.issue.list;

import android.content.Intent;

import app.progress.ListItemDelegate;

import h.r.e.u;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;

import k.k_2;
import k.q.c.i_2;

/**
 * Binds issue rows to the fragment's list; row taps and load-more requests go back to that
 * fragment.
 */
public final class IssueItemDelegate extends ListItemDelegate<IssueDTO> {
    public final IssueListFragment list;
    // Loads the next page unless a load is running or the last page was reached.
    @Override
    public void onLoadMore() {
        if (list.isLoading || list.reachedEnd) { return; }
        // Callback handed to the fetch; the list's adapter can still be unset, so it is skipped
        // when null.
        final class NotifyAdapter extends k.q.c.j_2 implements k.q.b.a {
            @Override
            public Object invoke() {
                u.f adapter = IssueListFragment.getInfinityList(list).getAdapter();
                if (adapter != null) {
                    adapter.a_4.a();
                }
                return k_2.a;
            }

            public NotifyAdapter() {
                super(0);
            }
        }
        list.fetchIssues(false, new NotifyAdapter());
    }
    @Override
    public void onRefresh() {
        IssueListFragment.reload(list);
    }

    @Override
    public void bindItem(IssueDTO item, int position) {
        if (item == null) {
            i_2.a("item");
            throw null;
        }
        // The issue is read from the fragment's list at this position, not from item, which only
        // has to be non-null.
        IssueDTO issue = list.issues.get(position);
        i_2.a(issue, "issues[position]");
        Intent intent = new Intent(list.g(), IssueDetailActivity.class);
        intent.putExtra("issue", issue);
        // CLEAR_TOP together with SINGLE_TOP, so an open detail screen is brought back rather than
        // stacked again.
        intent.addFlags(67108864 | 536870912);
        list.a(intent, 1);
    }

    public IssueItemDelegate(IssueListFragment list) {
        this.list = list;
    }
}
