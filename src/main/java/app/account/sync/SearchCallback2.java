/*
 * Passes search results to resultCallback as the pair (total count, results), and reports failures
 * to fallback as an HTTP status code rather than a message.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.SearchWrapperDTO;

public final class SearchCallback2 implements ResponseListener<SearchWrapperDTO> {
    public final kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> fallback;
    public final kotlin.jvm.functions.Function2 resultCallback;

    public SearchCallback2(kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> fallback, kotlin.jvm.functions.Function2 resultCallback) {
        this.fallback = fallback;
        this.resultCallback = resultCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<SearchWrapperDTO> httpResponse) {
        SearchWrapperDTO searchWrapperDTO;
        if (httpResponse == null || (searchWrapperDTO = httpResponse.body) == null) {
            // A response without a body gives fallback its status, for example 200 for an empty
            // successful reply; a null response gives null.
            this.fallback.invoke(httpResponse != null ? Integer.valueOf(httpResponse.httpStatus) : null);
        } else {
            this.resultCallback.invoke(Integer.valueOf(searchWrapperDTO.getTotalCount()), searchWrapperDTO.getResults());
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        // Only the status code is handed over, and the server message is dropped.
        this.fallback.invoke(Integer.valueOf(i));
    }
}
