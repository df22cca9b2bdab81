package app.account;

import jp.co.valraro.redminepm.activity.SearchKeywordActivity;
import jp.co.valraro.redminepm.dto.IssueDTO;

/**
 * チケット選択のイベントをデリゲート.
 */
public final class IssueSelectedAction extends k.q.c.j_2 implements k.q.b.b {
    @Override
    public Object a(final Object object) {
        // A null result shows nothing. Otherwise the issue is shown through the owner's search
        // activity.
        if (object != null) {
            SearchKeywordActivity.showIssue(this.owner.activity, (IssueDTO) object);
        }
        return k.k_2.a;
    }

    public final SearchResultAdapterCallback owner;

    public IssueSelectedAction(SearchResultAdapterCallback owner) {
        super(1);
        this.owner = owner;
    }
}
