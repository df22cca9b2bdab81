package app.account.sync;

import app.network.ApiException;
import app.network.HttpResponse;
import app.network.ResponseListener;
import e.a.s1;

/**
 * Turns a string response into ApiException codes. Callback gets null only when a document exists
 * and has no "flash_error" result.
 */
public final class FlashErrorCallback implements ResponseListener<String> {
    public final k.q.b.b<? super ApiException, k.k_2> callback;

    public FlashErrorCallback(k.q.b.b<? super ApiException, k.k_2> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<String> httpResponse) {
        n.b.e.i_2 document = s1.d(httpResponse != null ? httpResponse.body : null);
        // E001004 is reported when there is no document, which includes a null response or body.
        if (document == null) {
            this.callback.a(new ApiException(ApiException.ErrorCode.E001004, null, 2));
            return;
        }
        n.b.e.m_2 flashError = document.f("flash_error");
        if (flashError != null) {
            this.callback.a(new ApiException(ApiException.ErrorCode.E001005, flashError.h()));
        } else {
            this.callback.a(null);
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        // Every error reports E001003. The status code and message are dropped.
        this.callback.a(new ApiException(ApiException.ErrorCode.E001003, null, 2));
    }
}
