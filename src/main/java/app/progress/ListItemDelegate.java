package app.progress;

import h.r.e.u;

import k.q.c.i_2;

/**
 * Every hook defaults to doing nothing; only bindItem has to be implemented.
 */
public abstract class ListItemDelegate<T> {
    public void onLoadMore() {
    }

    public void onPositionsChanged(int first, int second) {
    }

    /**
     * Rejects a null view holder and otherwise does nothing.
     */
    public void onBindViewHolder(u.c0 viewHolder, int position) {
        if (viewHolder == null) {
            i_2.a("viewHolder");
            throw null;
        }
    }

    public void onRefresh() {
    }

    public abstract void bindItem(T t, int i);
}
