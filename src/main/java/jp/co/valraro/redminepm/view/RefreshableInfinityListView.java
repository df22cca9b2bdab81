/*
 * Wraps a vertical RecyclerView in a SwipeRefreshLayout and forwards list events to a
 * ListItemDelegate. Pull-to-refresh calls onRefresh, nearing the end calls onLoadMore, item clicks
 * call bindItem, a left swipe calls bindViewHolder, and drag reordering calls onRangeChanged. The
 * handler is read at event time through getListHandler, so it has to be set before the first such
 * event. Swiping and dragging work only once setDeletable(true) or setSortable(true) has attached
 * the matching ItemTouchHelper. The divider is added in the constructor and can be taken off with
 * setShowDivider(false).
 */
package jp.co.valraro.redminepm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ItemListAdapter;
import app.progress.ListItemDelegate;

import jp.co.valraro.redminepm.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RefreshableInfinityListView<T> extends ConstraintLayout {
    public RecyclerView recyclerView;
    private ItemListAdapter<T> adapter;
    public ItemTouchHelper swipeHelper;
    public ItemTouchHelper dragHelper;

    private boolean deletable;

    public final boolean isDeletable() {
        return deletable;
    }

    /**
     * default is "false"
     */
    public final void setDeletable(boolean value) {
        // The helper is attached only on true. Passing false leaves it attached, and swipes then
        // stop because getMovementFlags returns 0.
        deletable = value;
        if (deletable) {
            this.swipeHelper.attachToRecyclerView(this.recyclerView);
        }
    }

    public final void setSortable(boolean value) {
        // Passing false does nothing, so dragging stays enabled once it has been turned on.
        if (value) this.dragHelper.attachToRecyclerView(this.recyclerView);
    }

    public final void setAdapter(ItemListAdapter<T> value) {
        this.adapter = value;
        this.recyclerView.setAdapter(adapter);

        if (adapter != null) {
            // Any click listener set on the adapter before this call is replaced. A null adapter
            // empties the list and gets no callback.
            this.adapter.onItemClickListener = new Function2<T, Integer, Unit>() {
                @Override
                public Unit invoke(T item, Integer position) {
                    int index = position.intValue();
                    getListHandler().bindItem(item, index);
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public final ItemListAdapter<T> getAdapter() {
        return this.adapter;
    }

    /**
     * should not be null
     */
    public final void setHandler(ListItemDelegate<T> value) {
        this.handler = value;
    }

    public ListItemDelegate<T> handler;

    public final ListItemDelegate<T> getListHandler() {
        ListItemDelegate<T> tmp = this.handler;
        return tmp;
    }

    /**
     * A single decoration instance is kept so that removeItemDecoration receives the same object
     * that was added.
     */
    public final DividerItemDecoration divider;
    private boolean showDivider;

    public final void setShowDivider(boolean value) {
        showDivider = value;
        if (showDivider) {
            this.recyclerView.addItemDecoration(divider);
        } else {
            this.recyclerView.removeItemDecoration(divider);
        }
    }

    public final boolean getShowDivider() {
        return this.showDivider;
    }

    public RefreshableInfinityListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Orientation 1 is DividerItemDecoration.VERTICAL. The divider must exist before
        // setShowDivider runs below.
        this.divider = new DividerItemDecoration(context, 1);
        this.showDivider = true;

        final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(context, attrs);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads the list; the handler shows its own progress.
                refreshLayout.setRefreshing(false);
                getListHandler().onRefresh();
            }
        });
        addView(refreshLayout);

        // Orientation 1 is vertical, and false keeps top-to-bottom order. The scroll listener
        // reads item counts and positions from this manager.
        final LinearLayoutManager manager = new LinearLayoutManager(context, 1, false);
        recyclerView = new RecyclerView(context, attrs);
        recyclerView.setLayoutManager(manager);

        // Both recyclerView and divider have to exist by this point, because this call adds the
        // decoration to the RecyclerView.
        setShowDivider(true);

        refreshLayout.addView(recyclerView);

        RecyclerView.OnScrollListener l = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This runs on every scroll state change, idle included, so onLoadMore can fire
                // several times near the end. With 20 items, earlierRead 5 and last visible 15,
                // the test 20 <= 20 triggers. An empty list (0 items, last position -1) always
                // triggers.
                int itemCount = manager.getItemCount();
                int lastVisible = manager.findLastVisibleItemPosition();

                // ask the handler for more items when the end of the list is near
                if (itemCount <= getEarlierRead() + lastVisible) {
                    getListHandler().onLoadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(l);

        // Swipe flag 4 is ItemTouchHelper.LEFT, with no drag directions, so this helper handles
        // only left swipes.
        swipeHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 4) {

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                ColorDrawable background = new ColorDrawable();
                background.setColor(-65536);
                // dX is negative while swiping left, so the red band runs from the item's right
                // edge back to where the item now ends. With a right edge of 1080 and dX of -300,
                // it covers 780 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(canvas);
                int itemHeight = itemView.getBottom() - itemView.getTop();

                Drawable deleteIcon = context.getResources().getDrawable(R.drawable.ic_delete, null);
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                // The icon is centred vertically and inset from the right by that same margin. An
                // item height of 160 and an icon of 48 give a margin of 56, so the icon spans 976
                // to 1024 across and top+56 to top+104 down.
                int margin = (itemHeight - intrinsicHeight) / 2;
                deleteIcon.setBounds(
                        itemView.getRight() - margin - intrinsicWidth // left
                        , itemView.getTop() + margin // top
                        , itemView.getRight() - margin // right
                        , itemView.getTop() + margin + intrinsicHeight // bottom
                );

                deleteIcon.draw(canvas);

                // The default handling in the super call still moves the item by dX after the band
                // and icon are drawn.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Removing the item is left to the handler; this only passes on the swiped holder
                // and the direction.
                if (!isDeletable()) return;
                getListHandler().bindViewHolder(viewHolder, direction);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 blocks swiping while the list is not deletable, even though the
                // helper may still be attached.
                return isDeletable() ? super.getMovementFlags(recyclerView, viewHolder) : 0;
            }
        });

        // Drag flags 3 are UP and DOWN (1|2), with no swipe directions.
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(3, 0) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder target) {
                final int original = fromHolder.getAdapterPosition();
                final int destination = target.getAdapterPosition();
                // A move between rows of different view types is not applied, yet true is still
                // returned. Example: dragging position 2 onto position 3 of the same type first
                // tells the handler (2, 3) and then moves the row in the adapter.
                if (fromHolder.getItemViewType() == target.getItemViewType()) {
                    getListHandler().onRangeChanged(original, destination);
                    RecyclerView.Adapter<?> adapter = getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemMoved(original, destination);
                    }
                }

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
    }

    /**
     * With 1, loading starts only once the last item is visible. With 0, the check itemCount <=
     * lastVisible never passes, since the last position is at most itemCount - 1.
     */
    public int earlierRead = 5;

    /**
     * items to read earlier when scroll down default is 5 items
     */
    public final void setEarlierRead(int value) {
        this.earlierRead = value;
    }

    public final int getEarlierRead() {
        return this.earlierRead;
    }

}
