/*
 * Callback that asks the issue list's adapter to redraw every row, skipping the call when the list
 * has no adapter yet; it always returns Unit.
 */
package app.issue.list;

import app.adapter.ItemListAdapter;

import jp.co.valraro.redminepm.dto.IssueDTO;

import kotlin.Unit;

public final class RefreshAction extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    public final IssueListFragment owner;
    @Override
    public Unit invoke() {
        ItemListAdapter<IssueDTO> adapter = owner.infinityList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return Unit.INSTANCE;
    }
    public RefreshAction(IssueListFragment owner) {
        super(0);
        this.owner = owner;
    }
}
