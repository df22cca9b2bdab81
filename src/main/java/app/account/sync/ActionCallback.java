package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

/**
 * Runs action on any success, whatever the body or status. Errors pass the message, possibly null,
 * to errorCallback.
 */
public final class ActionCallback implements ResponseListener<EmptyDTO> {
    public final k.q.b.a action;
    public final k.q.b.b<? super String, k.k_2> errorCallback;

    public ActionCallback(k.q.b.a action, k.q.b.b<? super String, k.k_2> errorCallback) {
        this.action = action;
        this.errorCallback = errorCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        this.action.invoke();
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.errorCallback.a(str);
    }
}
