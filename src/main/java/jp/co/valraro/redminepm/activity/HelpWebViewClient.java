/*
 * Keeps every navigation inside the WebView by returning false for any non-null URL; a null view
 * or URL throws a NullPointerException naming that parameter.
 */
package jp.co.valraro.redminepm.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;


public final class HelpWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (webView == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("view");
            throw null;
        } else if (url != null) {
            return false;
        } else {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("url");
            throw null;
        }
    }
}
