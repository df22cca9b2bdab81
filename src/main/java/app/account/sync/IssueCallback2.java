/*
 * Unwraps a single issue from an IssueWrapperDTO response and passes it to callback. fallback gets
 * the server message on error, or null when the response, body or issue is null.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.IssueWrapperDTO;

public final class IssueCallback2 implements ResponseListener<IssueWrapperDTO> {
    public final kotlin.jvm.functions.Function1<? super IssueDTO, kotlin.Unit> callback;
    public final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> fallback;

    /**
     * The constructor takes fallback first and callback second, the reverse of the field order.
     */
    public IssueCallback2(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> fallback, kotlin.jvm.functions.Function1<? super IssueDTO, kotlin.Unit> callback) {
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<IssueWrapperDTO> httpResponse) {
        IssueDTO issue;
        IssueWrapperDTO issueWrapperDTO;
        if (httpResponse != null && (issueWrapperDTO = httpResponse.body) != null && (issue = issueWrapperDTO.getIssue()) != null) {
            this.callback.invoke(issue);
        } else {
            // Here null means a success without an issue, while onError passes the server message,
            // which may also be null.
            this.fallback.invoke(null);
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.fallback.invoke(str);
    }
}
