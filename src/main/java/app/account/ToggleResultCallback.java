/*
 * Reduces a request with an empty body to a Boolean: callback gets true on any success and false
 * on any error. The status code and message are dropped.
 */
package app.account;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

public final class ToggleResultCallback implements ResponseListener<EmptyDTO> {
    public final kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> callback;

    public ToggleResultCallback(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        this.callback.invoke(true);
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.callback.invoke(false);
    }
}
