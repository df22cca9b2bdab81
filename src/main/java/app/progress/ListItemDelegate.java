/*
 * Base for list event handlers: subclasses must implement bindItem. Load-more, range-change,
 * refresh and view-holder binding default to doing nothing; view-holder binding only rejects a
 * null view holder.
 */
package app.progress;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class ListItemDelegate<T> {
    public void onLoadMore() {
    }

    public void onRangeChanged(int first, int second) {
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            Intrinsics.throwJavaNpe("viewHolder");
            throw null;
        }
    }

    public void onRefresh() {
    }

    public abstract void bindItem(T t, int i);
}
