/*
 * Looks in an HTML response page for an element with id flash_error and reports the result to
 * callback: an ApiException if the element is found, or null if the page has none.
 */
package app.account.sync;

import app.network.ApiException;
import app.network.HttpResponse;
import app.network.ResponseListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import util.html.HtmlUtil;

public final class FlashErrorCallback implements ResponseListener<String> {
    public final Function1<? super ApiException, Unit> callback;

    public FlashErrorCallback(Function1<? super ApiException, Unit> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<String> httpResponse) {
        Document document = HtmlUtil.parse(httpResponse != null ? httpResponse.body : null);
        // A body that HtmlUtil.parse cannot turn into a document is reported as E001004.
        if (document == null) {
            this.callback.invoke(new ApiException(ApiException.ErrorCode.E001004));
            return;
        }
        Element flashError = document.getElementById("flash_error");
        if (flashError != null) {
            // The element's text becomes the exception's message, with code E001005.
            this.callback.invoke(new ApiException(ApiException.ErrorCode.E001005, flashError.text()));
        } else {
            this.callback.invoke(null);
        }
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        // Every error is mapped to E001003, and the server message and status code are dropped.
        this.callback.invoke(new ApiException(ApiException.ErrorCode.E001003));
    }
}
