/*
 * Passes a page of issues to resultCallback as the pair (total count, issue list), and sends
 * failures to fallback.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.IssuesWrapperDTO;

public final class IssuesCallback2 implements ResponseListener<IssuesWrapperDTO> {
    public final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> fallback;
    public final kotlin.jvm.functions.Function2 resultCallback;

    public IssuesCallback2(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> fallback, kotlin.jvm.functions.Function2 resultCallback) {
        this.fallback = fallback;
        this.resultCallback = resultCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssuesWrapperDTO> httpResponse) {
        IssuesWrapperDTO issuesWrapperDTO;
        if (httpResponse == null || (issuesWrapperDTO = httpResponse.body) == null) {
            // A null response or body reaches fallback as null, while onError passes the server
            // message. The body's issue list is handed on without a null check.
            this.fallback.invoke(null);
        } else {
            this.resultCallback.invoke(Integer.valueOf(issuesWrapperDTO.getTotalCount()), issuesWrapperDTO.getIssues());
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.fallback.invoke(str);
    }
}
