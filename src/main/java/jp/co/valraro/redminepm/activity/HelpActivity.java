package jp.co.valraro.redminepm.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;

import java.util.Arrays;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;

import k.q.c.i_2;

public final class HelpActivity extends BaseActivity {
    public HashMap viewsById;

    @Override
    public View findCachedView(int i) {
        if (this.viewsById == null) {
            this.viewsById = new HashMap();
        }
        View view = (View) this.viewsById.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewsById.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        String language;
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);
        WebView webView = (WebView) findCachedView(ViewIds.webViewHelp);

        String locale = i.a.b.a.a.a("Locale.getDefault()");
        if (!i_2.a((Object) locale, (Object) "ja") && !i_2.a((Object) locale, (Object) "ja-US") && !i_2.a((Object) locale, (Object) "ja-JP")) {
            language = "en";
        } else {
            language = "ja";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://docs.example/");
        urlBuilder.append(language);
        urlBuilder.append("/faq?utm_source=Sample-Android&utm_medium=Android&utm_campaign=Sample-Android");
        String format = String.format(urlBuilder.toString(), Arrays.copyOf(new Object[0], 0));
        i_2.a((Object) format, "java.lang.String.format(format, *args)");
        i_2.a((Object) webView, "webView");
        webView.setWebViewClient(new HelpWebViewClient());
        webView.loadUrl(format);
        a((Toolbar) findCachedView(ViewIds.commonToolbar));
        h.b.k.a actionBar = o();
        if (actionBar != null) {
            actionBar.a(getString(R.string.HELP_TITLE));
        }
        h.b.k.a actionBar2 = o();
        if (actionBar2 != null) {
            actionBar2.c(true);
        }
    }

    @Override
    public boolean s() {
        finish();
        return super.s();
    }
}
