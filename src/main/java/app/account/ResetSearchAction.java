package app.account;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;

/**
 * 検索リセットアクション.
 */
public final class ResetSearchAction extends k.q.c.j_2 implements k.q.b.a {
    @Override
    public Object invoke() {
        // The loader is hidden and searching cleared before the callback, so the callback sees the
        // search as finished.
        SearchKeywordActivity.getLoadingView(this.owner.searchActivity).hide();
        SearchKeywordActivity.setSearching(this.owner.searchActivity, false);
        final k.q.b.a callback = this.owner.callback;
        if (callback != null) {
            callback.invoke();
        }
        return k.k_2.a;
    }

    public final SearchResetHandler owner;

    public ResetSearchAction(SearchResetHandler owner) {
        super(0);
        this.owner = owner;
    }
}
