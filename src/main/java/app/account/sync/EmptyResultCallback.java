package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.EmptyDTO;

public final class EmptyResultCallback implements ResponseListener<EmptyDTO> {
    public final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback;

    public EmptyResultCallback(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<EmptyDTO> httpResponse) {
        // The response is ignored. Null to callback means no error message.
        this.callback.invoke(null);
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        try {
            // Status 500 or above is passed to callback as an error message, using the status code
            // when there is no server message. Lower statuses pass the server message to
            // callback, and that message may itself be null.
            if (500 <= i) {
                this.callback.invoke(str != null ? str : String.valueOf(i));
                return;
            }
            this.callback.invoke(str);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
