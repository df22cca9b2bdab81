/*
 * Shows a help page in an embedded WebView, choosing a Japanese or English page from the device
 * language, under a toolbar with an up button. Views are found through a per-activity cache that
 * wraps findViewById, and pressing up finishes the activity.
 */
package jp.co.valraro.redminepm.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import jp.co.valraro.redminepm.R;


public final class HelpActivity extends BaseActivity {
    public HashMap viewsById;

    /**
     * Memoizes findViewById by ID, creating the map on first use. A lookup that yields null is
     * stored but retried on the next call, because the null read back from the map looks like a
     * miss.
     */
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

        // getLanguage gives a bare language code; on a Japanese device it returns "ja", which
        // selects the "ja" path, and any other code, such as "fr", falls back to "en".
        String locale = Locale.getDefault().getLanguage();
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) locale, (Object) "ja") && !kotlin.jvm.internal.Intrinsics.areEqual((Object) locale, (Object) "ja-US") && !kotlin.jvm.internal.Intrinsics.areEqual((Object) locale, (Object) "ja-JP")) {
            language = "en";
        } else {
            language = "ja";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://docs.example/");
        urlBuilder.append(language);
        urlBuilder.append("/faq?utm_source=Sample-Android&utm_medium=Android&utm_campaign=Sample-Android");
        // With an empty argument array, the format call returns the built URL unchanged as long as
        // it holds no % specifiers.
        String format = String.format(urlBuilder.toString(), Arrays.copyOf(new Object[0], 0));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) webView, "webView");
        // The client is installed before loading so that pages reached from the help page stay
        // inside this WebView.
        webView.setWebViewClient(new HelpWebViewClient());
        webView.loadUrl(format);
        setSupportActionBar((Toolbar) findCachedView(ViewIds.commonToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.HELP_TITLE));
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
