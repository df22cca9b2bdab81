/*
 * Connects the issue list's scroll, refresh and tap events to IssueListFragment. Scrolling toward
 * the end fetches the next page and then redraws the adapter. Pull-to-refresh reloads the whole
 * list, and tapping an issue opens its detail screen for a result.
 */
package app.issue.list;

import android.content.Intent;

import app.adapter.ItemListAdapter;
import app.progress.ListItemDelegate;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;

import kotlin.Unit;

public final class IssueItemDelegate extends ListItemDelegate<IssueDTO> {
    public final IssueListFragment list;
    // Loads the next page unless a load is running or the last page was reached.
    @Override
    public void onLoadMore() {
        if (list.isLoading || list.reachedEnd) { return; }
        // Callback run after the fetch finishes; it redraws the list and does nothing if the list
        // has no adapter yet.
        final class NotifyAdapter extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
            @Override
            public Unit invoke() {
                ItemListAdapter<IssueDTO> adapter = list.infinityList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            }

            public NotifyAdapter() {
                super(0);
            }
        }
        list.fetchIssues(false, new NotifyAdapter());
    }
    @Override
    public void onRefresh() {
        list.reloadIssues();
    }

    @Override
    public void bindItem(IssueDTO item, int position) {
        if (item == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
            throw null;
        }
        // The issue opened is read from the fragment's list by position rather than taken from
        // item, so position must be a valid index into list.issues.
        IssueDTO issue = list.issues.get(position);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(issue, "issues[position]");
        Intent intent = new Intent(list.getActivity(), IssueDetailActivity.class);
        intent.putExtra("issue", issue);
        intent.addFlags(67108864 | 536870912);
        // Request code 1 sends the detail screen's result back to this fragment.
        list.startActivityForResult(intent, 1);
    }

    public IssueItemDelegate(IssueListFragment list) {
        this.list = list;
    }
}
