/*
 * Makes a WebView visible once a JavaScript evaluation reports its result; WikiLinkClient passes
 * it to evaluateJavascript so the page shows only after the textile conversion snippet has run.
 */
package app.account;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Javascript変換のコールバック
 */
public final class PageVisibilityCallback<T> implements ValueCallback {
  @Override
  public void onReceiveValue(final Object textObject) {
    final String text = (String) textObject;
    // The result is cast but not inspected; any value, null included, makes the view visible.
    this.webView.setVisibility(WebView.VISIBLE);
  }

  public final WebView webView;

  /**
   * Constructor.
   * @param webViewParam WebView
   */
  public PageVisibilityCallback(final WebView webViewParam) {
    this.webView = webViewParam;
  }
}
