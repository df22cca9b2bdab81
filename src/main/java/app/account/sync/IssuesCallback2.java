package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.IssuesWrapperDTO;

/**
 * Passes the total count and the returned issues to resultCallback, in that order.
 */
public final class IssuesCallback2 implements ResponseListener<IssuesWrapperDTO> {
    public final k.q.b.b<? super String, k.k_2> fallback;
    public final k.q.b.c resultCallback;

    public IssuesCallback2(k.q.b.b<? super String, k.k_2> fallback, k.q.b.c resultCallback) {
        this.fallback = fallback;
        this.resultCallback = resultCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssuesWrapperDTO> httpResponse) {
        IssuesWrapperDTO issuesWrapperDTO;
        if (httpResponse == null || (issuesWrapperDTO = httpResponse.body) == null) {
            // A missing response or body gives fallback null, while onError passes the server
            // message.
            this.fallback.a(null);
        } else {
            this.resultCallback.a(Integer.valueOf(issuesWrapperDTO.getTotalCount()), issuesWrapperDTO.getIssues());
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.fallback.a(str);
    }
}
