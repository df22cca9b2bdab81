package app.account;

import app.progress.ListItemDelegate;
import jp.co.valraro.redminepm.activity.SearchKeywordActivity;
import jp.co.valraro.redminepm.dto.SearchDTO;

/**
 * Delegate for search result list.
 */
public final class SearchResultAdapterCallback extends ListItemDelegate {

  /**
   * Load the next page unless a search is running or all results are loaded.
   */
  @Override
  public void onRefresh() {
    final SearchKeywordActivity searchActivity = this.activity;
    // Paging is skipped while a search is running or every result is loaded, so this refresh never
    // starts a second search.
    if (!searchActivity.searching && !searchActivity.allLoaded) {
      /** Notifies the result list that its data changed. */
      final class RefreshAction extends k.q.c.j_2 implements k.q.b.a {
        @Override
        public Object invoke() {
          final h.r.e.u.f adapter =
              SearchKeywordActivity.getResultListView(SearchResultAdapterCallback.this.activity)
                  .getAdapter();
          if (adapter != null) {
            // A list without an adapter is left alone.
            adapter.a_4.a();
          }
          return k.k_2.a;
        }

        public RefreshAction() {
          super(0);
        }
      }
      searchActivity.searchFromInput(new RefreshAction());
    }
  }

  /**
   * Reload from first page.
   */
  @Override
  public void onShown() {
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
  public void onItemClick(final Object targetObject, final int position) {
    // The item must be non-null but is otherwise unused. The row is taken from results by
    // position.
    if (targetObject == null) {
      throw new IllegalArgumentException("item");
    }
    final SearchDTO data = (SearchDTO) this.activity.results.get(position);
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
