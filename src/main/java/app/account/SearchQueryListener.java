package app.account;

import androidx.appcompat.widget.SearchView;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;

/**
 * Search query listener
 */
public final class SearchQueryListener implements SearchView.m_2 {

  @Override
  public boolean a(String query) {
    // The query is ignored, and false is returned for every input.
    return false;
  }

  public final SearchKeywordActivity activity;

  public SearchQueryListener(SearchKeywordActivity activity) {
    this.activity = activity;
  }
}
