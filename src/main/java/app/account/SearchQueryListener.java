package app.account;

import androidx.appcompat.widget.SearchView;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;

/**
 * Search query listener
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

  @Override
  public boolean onQueryTextChange(String query) {
    // The query is ignored, and false is returned for every input.
    return false;
  }

  /** A submitted query starts the search from the first page. */
  @Override
  public boolean onQueryTextSubmit(String query) {
    this.activity.infinityList.getListHandler().onRefresh();
    return false;
  }

  public final SearchKeywordActivity activity;

  public SearchQueryListener(SearchKeywordActivity activity) {
    this.activity = activity;
  }
}
