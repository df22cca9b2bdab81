package app.account;

import androidx.recyclerview.widget.RecyclerView;

import app.progress.ListItemDelegate;
import jp.co.valraro.redminepm.activity.SearchKeywordActivity;
import jp.co.valraro.redminepm.dto.SearchDTO;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Delegate for search result list.
 */
public final class SearchResultAdapterCallback extends ListItemDelegate<SearchDTO> {

  /**
   * Load the next page unless a search is running or all results are loaded.
   */
  @Override
  public void onLoadMore() {
    final SearchKeywordActivity searchActivity = this.activity;
    // Paging is skipped while a search is running or every result is loaded, so this call never
    // starts a second search.
    if (!searchActivity.searching && !searchActivity.allLoaded) {
      /** Notifies the result list that its data changed. */
      final class RefreshAction extends Lambda<Unit> implements Function0<Unit> {
        @Override
        public Unit invoke() {
          final RecyclerView.Adapter<?> adapter =
              SearchResultAdapterCallback.this.activity.infinityList
                  .getAdapter();
          if (adapter != null) {
            // A list without an adapter is left alone.
            adapter.notifyDataSetChanged();
          }
          return Unit.INSTANCE;
        }

        public RefreshAction() {
          super(0);
        }
      }
      searchActivity.searchFromInput(new RefreshAction());
    }
  }

  /**
   * Reload from first page; SearchQueryListener calls it when a query is submitted.
   */
  @Override
  public void onRefresh() {
    final SearchKeywordActivity searchActivity = this.activity;
    // Resets paging to offset 0 and clears results, so the new search does not append to old rows.
    // The null callback skips the adapter notification.
    searchActivity.searching = false;
    searchActivity.allLoaded = false;
    searchActivity.offset = 0;
    searchActivity.updateCountHeader(null);
    searchActivity.results.clear();
    searchActivity.searchFromInput(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void bindItem(final SearchDTO targetObject, final int position) {
    // The item must be non-null but is otherwise unused. The row is taken from results by
    // position.
    if (targetObject == null) {
      throw new IllegalArgumentException("item");
    }
    final SearchDTO data = this.activity.results.get(position);
    this.activity.loadIssue(data.getIssueID(), new IssueSelectedAction(this));
  }

  public final SearchKeywordActivity activity;

  /**
   * @param activityObject 呼び出しアクティビティ
   */
  public SearchResultAdapterCallback(final SearchKeywordActivity activityObject) {
    this.activity = activityObject;
  }
}
