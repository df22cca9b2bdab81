/*
 * Turns a request with no response body into a Boolean for resultCallback, and passes errors to
 * errorCallback as the server message.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

public final class CreatedStatusCallback implements ResponseListener<EmptyDTO> {
    public final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> errorCallback;
    public final kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> resultCallback;

    public CreatedStatusCallback(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> resultCallback, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> errorCallback) {
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        // Only HTTP 201 counts as true. A null response, or another success status such as 200 or
        // 204, gives false rather than an error.
        this.resultCallback.invoke(Boolean.valueOf(httpResponse != null && httpResponse.httpStatus == 201));
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.errorCallback.invoke(str);
    }
}
