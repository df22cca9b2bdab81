/*
 * Runs one callback both when a WebView page finishes loading and when loading a resource fails,
 * so a caller can end its waiting state on either outcome.
 */
package app.account;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ロード完了時またはエラー時にコールバックを呼ぶWebViewClient.
 */
public final class ErrorFinishClient extends WebViewClient {
  @Override
  public void onPageFinished(final WebView view,
                             final String url) {
    super.onPageFinished(view, url);
    this.onLoaded.invoke();
  }

  @Override
  public void onReceivedError(final WebView view,
                              final WebResourceRequest request,
                              final WebResourceError error) {
    // This overload reports failures of any resource request, not only the main page, so the
    // callback can run several times for one load and also alongside onPageFinished.
    this.onLoaded.invoke();
  }

  /**
   * The no-argument function run by both WebViewClient hooks above.
   */
  public final kotlin.jvm.functions.Function0 onLoaded;

  /**
   * コンストラクタ.
   * @param callback ロード完了コールバック
   * @param url 対象URL
   */
  public ErrorFinishClient(final kotlin.jvm.functions.Function0 callback, final String url) {
    this.onLoaded = callback;
  }
}
