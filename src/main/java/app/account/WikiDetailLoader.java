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

public final class WikiDetailLoader extends k.q.c.j_2 implements k.q.b.b {
    public final WikiDetailActivity activity;

    @Override
    public Object a(Object object) {
        try {
            WikiDTO wikiDTO = (WikiDTO) object;
            WikiDetailActivity detailActivity = this.activity;
            if (wikiDTO != null) {
                detailActivity.wiki = wikiDTO;
                Resources resources = detailActivity.getResources();
                k.q.c.i_2.a((Object) resources, "resources");
                InputStream inputStream = resources.getAssets().open("wiki.html");
                k.q.c.i_2.a((Object) inputStream, "resources.assets.open(\"wiki.html\")");
                Charset charset = k.u.a.a;
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                BufferedReader bufferedReader = (Object) inputStreamReader instanceof BufferedReader
                        ? (BufferedReader) (Object) inputStreamReader
                        : new BufferedReader(inputStreamReader, 8192);
                String sb;
                try {
                    sb = i.d.b.a.d.p.d.a(bufferedReader);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        i.d.b.a.d.p.d.a(bufferedReader, th);
                    }
                }
                i.d.b.a.d.p.d.a((Closeable) bufferedReader, (Throwable) null);
                wikiDTO = this.activity.wiki;
                if (wikiDTO == null) {
                    k.q.c.i_2.b("wiki");
                    throw null;
                }
                String convertedContents = wikiDTO.getConvertedContents();
                if (convertedContents != null) {
                    Object[] args = new Object[]{convertedContents};
                    sb = String.format(sb, Arrays.copyOf(args, args.length));
                    k.q.c.i_2.a((Object) sb, "java.lang.String.format(this, *args)");
                    WebView webView = (WebView) this.activity.findCachedView(ViewIds.wikiDetailWebView);
                    webView.loadDataWithBaseURL("file:///android_asset/", sb, "text/html", "UTF-8", null);
                }
            }
            return k.k_2.a;
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    public WikiDetailLoader(WikiDetailActivity wikiDetailActivity) {
        super(1);
        this.activity = wikiDetailActivity;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
