/*
 * Receives a loaded wiki page and renders it in the detail activity's web view. It stores the page
 * on the activity and reads the bundled wiki.html asset as UTF-8 text. That text is used as a
 * String.format template, with the page's converted contents as its only argument. The result is
 * loaded with the asset folder as base URL, so relative references in the template resolve to
 * bundled files. A null page, or one with no converted contents, leaves the web view unchanged.
 */
package app.account;

import android.content.res.Resources;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import app.ui.ids.ViewIds;
import jp.co.valraro.redminepm.activity.WikiDetailActivity;
import jp.co.valraro.redminepm.dto.WikiDTO;

public final class WikiDetailLoader extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<WikiDTO, kotlin.Unit> {
    public final WikiDetailActivity activity;

    @Override
    public kotlin.Unit invoke(WikiDTO object) {
        try {
            WikiDTO wikiDTO = object;
            WikiDetailActivity detailActivity = this.activity;
            if (wikiDTO != null) {
                // Stored before rendering; the contents below are read back from this field, not
                // from the argument.
                detailActivity.wiki = wikiDTO;
                Resources resources = detailActivity.getResources();
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) resources, "resources");
                InputStream inputStream = resources.getAssets().open("wiki.html");
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) inputStream, "resources.assets.open(\"wiki.html\")");
                Charset charset = kotlin.text.Charsets.UTF_8;
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                BufferedReader bufferedReader = (Object) inputStreamReader instanceof BufferedReader
                        ? (BufferedReader) (Object) inputStreamReader
                        : new BufferedReader(inputStreamReader, 8192);
                String sb;
                try {
                    sb = kotlin.io.TextStreamsKt.readText(bufferedReader);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        // The reader is closed on both paths: here with the failure attached, and
                        // on the next statement after a successful read.
                        kotlin.io.CloseableKt.closeFinally(bufferedReader, th);
                    }
                }
                kotlin.io.CloseableKt.closeFinally((Closeable) bufferedReader, (Throwable) null);
                wikiDTO = this.activity.wiki;
                if (wikiDTO == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("wiki");
                    throw null;
                }
                String convertedContents = wikiDTO.getConvertedContents();
                if (convertedContents != null) {
                    Object[] args = new Object[]{convertedContents};
                    // Every % in wiki.html is read as a format specifier, so a literal percent
                    // sign there must be written as %%. Percent signs inside the page contents are
                    // fine, because the contents are the argument.
                    sb = String.format(sb, Arrays.copyOf(args, args.length));
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) sb, "java.lang.String.format(this, *args)");
                    WebView webView = (WebView) this.activity.findViewById(ViewIds.wikiDetailWebView);
                    webView.loadDataWithBaseURL("file:///android_asset/", sb, "text/html", "UTF-8", null);
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    public WikiDetailLoader(WikiDetailActivity wikiDetailActivity) {
        super(1);
        this.activity = wikiDetailActivity;
    }

    /**
     * Lets checked exceptions from reading the asset leave invoke without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
