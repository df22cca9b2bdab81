package jp.co.valraro.redminepm.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import k.q.c.i_2;

public final class HelpWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (webView == null) {
            i_2.a("view");
            throw null;
        } else if (url != null) {
            return false;
        } else {
            i_2.a("url");
            throw null;
        }
    }
}
