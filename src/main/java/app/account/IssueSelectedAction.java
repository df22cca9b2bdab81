/*
 * One-argument function that receives a loaded issue and asks the search screen, reached through
 * the owning SearchResultAdapterCallback, to open it; a null issue is ignored.
 */
package app.account;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * チケット選択のイベントをデリゲート.
 */
public final class IssueSelectedAction extends Lambda<Unit> implements Function1<IssueDTO, Unit> {
    @Override
    public Unit invoke(final IssueDTO object) {
        if (object != null) {
            this.owner.activity.openIssue(object);
        }
        return Unit.INSTANCE;
    }

    public final SearchResultAdapterCallback owner;

    public IssueSelectedAction(SearchResultAdapterCallback owner) {
        // Arity 1 matches the single IssueDTO parameter of invoke.
        super(1);
        this.owner = owner;
    }
}
