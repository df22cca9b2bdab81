/*
 * Ends a search on the keyword search screen by hiding the loading indicator and clearing the
 * searching flag, then runs an optional follow-up callback.
 */
package app.account;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 検索リセットアクション.
 */
public final class ResetSearchAction extends Lambda<Unit> implements Function0<Unit> {
    @Override
    public Unit invoke() {
        this.searchActivity.loading.hide();
        // Clearing searching lets SearchResultAdapterCallback.onLoadMore start the next page
        // again.
        this.searchActivity.searching = false;
        final Function0<Unit> callback = this.callback;
        // The follow-up is optional; a null one is simply skipped.
        if (callback != null) {
            callback.invoke();
        }
        return Unit.INSTANCE;
    }

    public final SearchKeywordActivity searchActivity;
    public final Function0<Unit> callback;

    public ResetSearchAction(SearchKeywordActivity searchActivity, Function0<Unit> callback) {
        // Arity 0 matches the parameterless invoke.
        super(0);
        this.searchActivity = searchActivity;
        this.callback = callback;
    }
}
