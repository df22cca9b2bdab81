/*
 * Adapts a request with no response body to two callbacks. Success runs action and ignores the
 * response; an error passes only the server message, which may be null, to errorCallback, and the
 * status code is dropped.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

public final class ActionCallback implements ResponseListener<EmptyDTO> {
    public final kotlin.jvm.functions.Function0 action;
    public final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> errorCallback;

    public ActionCallback(kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> errorCallback) {
        this.action = action;
        this.errorCallback = errorCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        this.action.invoke();
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.errorCallback.invoke(str);
    }
}
