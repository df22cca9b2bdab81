package jp.co.valraro.redminepm.view.activity.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * 関連サービス画面Activity
 *
 * Shows the maker's page of related services, as the FAQ screen shows its FAQ page.
 */
public class RelatedServicesActivity extends SubActivityBase {

	public RelatedServicesActivity() {
		super(R.string.title_related_services, R.layout.activity_related_services);
	}

	/**
	 * アクティビティが起動された時に実行されるイベント.
	 *
	 * @param savedInstanceState 状態のバンドル
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webRelatedServices = (WebView) findViewById(R.id.webRelatedServices);
		webRelatedServices.setWebViewClient(new WebViewClient());
		// Japanese devices get the Japanese page. Every other language gets the English one.
		String lang = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? "ja" : "en";
		webRelatedServices.loadUrl("https://www.app.example/" + lang + "/services/");
	}
}
