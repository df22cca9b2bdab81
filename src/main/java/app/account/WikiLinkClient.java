/*
 * Drives a wiki page WebView. When a page finishes, it reads textile.js from the app assets, runs
 * it in the page, then runs a snippet that replaces the contents element's HTML with textile.parse
 * of that HTML, and a PageVisibilityCallback shows the view once the snippet returns. Links with
 * the wiki scheme are taken over: the title is decoded, an optional project key before the first
 * colon picks another project of the session account, and the detail screen opens the page unless
 * a load is running. Other links return false and load normally.
 */
package app.account;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;

import app.network.Session;
import jp.co.valraro.redminepm.activity.WikiDetailActivity;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.ProjectDAO;
import jp.co.valraro.redminepm.dto.ProjectDTO;

/**
 * Client for wiki hyperlink.
 */
public final class WikiLinkClient extends WebViewClient {

  @Override
  public void onPageFinished(WebView view, String url) {
    try {
      // A null view or url is rejected; the exception passes the outer catch and is rethrown
      // unchanged.
      if (view == null) {
        throw new IllegalArgumentException("view");
      }
      if (url == null) {
        throw new IllegalArgumentException("url");
      }
      // The asset is read through the stored webView's resources, while the scripts run in the
      // view argument.
      InputStream script = this.webView.getResources().getAssets().open("textile.js");
      final Reader scriptReader = new InputStreamReader(script, kotlin.text.Charsets.UTF_8);
      // An InputStreamReader is never a BufferedReader, so this always wraps it with an
      // 8192-character buffer.
      final BufferedReader br = (scriptReader instanceof BufferedReader
              ? (BufferedReader) scriptReader : new BufferedReader(scriptReader, 8192));
      final String scriptText;
      try {
        // The whole script is read into memory before anything is evaluated.
        scriptText = kotlin.io.TextStreamsKt.readText(br);
      } catch (Throwable e) {
        try {
          throw e;
        } finally {
          // closeFinally closes the reader and adds any close failure to e as suppressed, so e is
          // what propagates.
          kotlin.io.CloseableKt.closeFinally(br, e);
        }
      }
      // On the normal path there is no pending cause, so a failure while closing propagates
      // itself.
      kotlin.io.CloseableKt.closeFinally((Closeable) br, (Throwable) null);
      // The library is evaluated first with no result callback so that textile is defined when the
      // conversion snippet runs.
      view.evaluateJavascript(
              scriptText,
              null);
      // The snippet expects an element with id contents; its callback shows the view whatever
      // value comes back.
      view.evaluateJavascript(
              "\n"
                      + "                        var contents = document.getElementById('contents');\n"
                      + "                        var ml = textile.parse(contents.innerHTML);\n"
                      + "                        contents.innerHTML = ml;\n"
                      + "                    ", new PageVisibilityCallback<>(view));
    } catch (Throwable thrown) {
      // rethrow lets checked exceptions, such as an IOException from opening the asset, escape
      // without being declared or wrapped.
      throw rethrow(thrown);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view,
                                          WebResourceRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("request");
    }
    final Uri url = request.getUrl();
    // areEqual is null-safe, so a URL without a scheme falls through to return false.
    if (kotlin.jvm.internal.Intrinsics.areEqual((Object) url.getScheme(), (Object) "wiki")) {
      final AccountDTO account = Session.INSTANCE.getAccount();
      final Integer pkID = account != null ? account.getPkID() : null;
      // Without a session account the wiki link is not handled and the WebView loads it itself.
      if (pkID != null) {
        final int accountID = pkID;
        String encoded = request.getUrl().toString();
        encoded = kotlin.text.StringsKt.replace(encoded, "wiki://", "", false);
        String page = null;
        try {
          // A link that is not valid percent-encoding (a title with a bare "%") is used as written.
          page = URLDecoder.decode(encoded, "UTF-8");
        } catch (Throwable ignore) {
          page = encoded;
        }
        if (page != null) {
          ProjectDTO targetProject = this.activity.project;
          // project is a late-initialised property of the activity; if unset this throws
          // UninitializedPropertyAccessException before any page opens.
          if (targetProject == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("project");
            throw null;
          }
          final int colon = kotlin.text.StringsKt.indexOf((CharSequence) page, ":", 0, false);
          // colon > 0 skips a leading colon, so ":Home" stays the page ":Home" in the current
          // project; "Dev:Setup Guide" gives project key "Dev" and page "Setup Guide".
          if (colon > 0) {
            final String projectKey = page.substring(0, colon);
            page = page.substring(colon + 1);
            final ProjectDTO dto = ProjectDAO.INSTANCE.get(accountID, projectKey);
            // An unknown project key falls back to the current project, but the key has already
            // been cut from the page name.
            if (dto != null) {
              targetProject = dto;
            }
          }
          final WikiDetailActivity finalActivity = this.activity;
          // loading blocks a second open while one is running. The link still counts as
          // handled.
          if (!finalActivity.getLoading()) {
            finalActivity.setLoading(true);
            finalActivity.openWiki(page, targetProject);
          }

          return true;
        }
      }
    }

    return false;
  }

  /**
   * Supplies the resources used to open textile.js.
   */
  public final WebView webView;
  /**
   * Provides the current project, the loading flag and openWiki for wiki links.
   */
  public final WikiDetailActivity activity;

  /**
   * Constructor
   * @param webViewParam 表示するWebView
   * @param activityParam Wiki詳細アクティビティ
   */
  public WikiLinkClient(final WebView webViewParam, final WikiDetailActivity activityParam) {
    this.webView = webViewParam;
    this.activity = activityParam;
  }

  /** 検査例外を宣言せずにそのまま再送出する. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The cast to T is unchecked, so the original Throwable is thrown as it is; the
    // RuntimeException return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
