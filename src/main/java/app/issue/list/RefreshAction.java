package app.issue.list;

import h.r.e.u;

import k.k_2;

/**
 * Skips the adapter update when the list has no adapter yet.
 */
public final class RefreshAction extends k.q.c.j_2 implements k.q.b.a {
    public final RefreshOwner owner;
    @Override
    public Object invoke() {
        u.f adapter = IssueListFragment.getInfinityList(owner.this$0).getAdapter();
        if (adapter != null) {
            adapter.a_4.a();
        }
        return k_2.a;
    }
    public RefreshAction(RefreshOwner refreshOwner) {
        super(0);
        this.owner = refreshOwner;
    }
}
