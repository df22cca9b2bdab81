/*
 * Shows a language-specific FAQ page in a WebView with JavaScript enabled. The company link is
 * logged to analytics and opened in an external viewer instead of inside the WebView. A load error
 * hides the WebView.
 */
package jp.co.valraro.redminepm.view.fragment.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;

/**
 *
 * FAQ Fragment Class
 *
 */
public class FAQFragment extends FragmentBase {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        WebView webFaq = (WebView) view.findViewById(R.id.webFaq);
        webFaq.getSettings().setJavaScriptEnabled(true);
        webFaq.setWebViewClient(new WebViewClient() {

        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		boolean loadFlag = true;
        		// Returning false when this link is handled here stops the WebView from loading
        		// it. Every other URL gets the default behaviour.
        		if(url.equals("https://www.company.example/")) {
        			GoogleAnalytics.sendEvent("FAQ", "a_FAQCompanyLink", "Android", getActivity());

        			loadFlag = false;
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
        		}
        		else {
        			loadFlag = super.shouldOverrideUrlLoading(view, url);
        		}

        		return loadFlag;
        	}

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            	// Hiding the view on a load error keeps the error page off screen.
            	view.setVisibility(View.GONE);
            }
         });

        String currentLang = Locale.getDefault().getLanguage();
        String loadingUrl;

        // Only a Japanese default locale gets the Japanese page, and every other language gets the
        // English one.
        if(Locale.JAPANESE.getLanguage().equals(currentLang)) {
        	loadingUrl = "https://www.app.example/ja/faq/?utm_source=App-Android&utm_medium=Android&utm_campaign=App-Android";
        }
        else {
        	loadingUrl = "https://www.app.example/en/faq/?utm_source=App-Android&utm_medium=Android&utm_campaign=App-Android";
        }

		webFaq.loadUrl(loadingUrl);

        return view;
    }
}
