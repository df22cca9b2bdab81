package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

public final class CreatedStatusCallback implements ResponseListener<EmptyDTO> {
    public final k.q.b.b<? super String, k.k_2> errorCallback;
    public final k.q.b.b<? super Boolean, k.k_2> resultCallback;

    public CreatedStatusCallback(k.q.b.b<? super Boolean, k.k_2> resultCallback, k.q.b.b<? super String, k.k_2> errorCallback) {
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        // Only status 201 counts as true. Other success statuses, such as 200 or 204, and a null
        // response give false rather than an error.
        this.resultCallback.a(Boolean.valueOf(httpResponse != null && httpResponse.httpStatus == 201));
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.errorCallback.a(str);
    }
}
