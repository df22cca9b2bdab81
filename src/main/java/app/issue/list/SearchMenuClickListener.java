/*
 * Click handler for the keyword search row: it starts SearchKeywordActivity from the search menu
 * fragment's activity, whichever view was clicked.
 */
package app.issue.list;

import android.content.Intent;
import android.view.View;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;

public final class SearchMenuClickListener implements View.OnClickListener {
    public final SearchMenuFragment fragment;
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), SearchKeywordActivity.class);
        this.fragment.startActivity(intent);
    }

    public SearchMenuClickListener(SearchMenuFragment searchMenuFragment) {
        fragment = searchMenuFragment;
    }
}
