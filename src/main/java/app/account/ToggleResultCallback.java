package app.account;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

/**
 * Reduces the request to true or false. The response body, status and error message are all
 * dropped.
 */
public final class ToggleResultCallback implements ResponseListener<EmptyDTO> {
    public final k.q.b.b<? super Boolean, k.k_2> callback;

    public ToggleResultCallback(k.q.b.b<? super Boolean, k.k_2> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        this.callback.a(true);
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.callback.a(false);
    }
}
