package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.IssueWrapperDTO;

/**
 * Delivers a single issue to callback. Every other outcome goes to fallback.
 */
public final class IssueCallback2 implements ResponseListener<IssueWrapperDTO> {
    public final k.q.b.b<? super IssueDTO, k.k_2> callback;
    public final k.q.b.b<? super String, k.k_2> fallback;

    public IssueCallback2(k.q.b.b<? super String, k.k_2> fallback, k.q.b.b<? super IssueDTO, k.k_2> callback) {
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssueWrapperDTO> httpResponse) {
        IssueDTO issue;
        IssueWrapperDTO issueWrapperDTO;
        if (httpResponse != null && (issueWrapperDTO = httpResponse.body) != null && (issue = issueWrapperDTO.getIssue()) != null) {
            this.callback.a(issue);
        } else {
            // A missing response, body or issue gives fallback null. onError passes the server
            // message instead.
            this.fallback.a(null);
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.fallback.a(str);
    }
}
