package jp.co.valraro.redminepm.view.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;

/**
 * 関連サービス画面Activity
 *
 * Shows the maker's page of related services, as the FAQ screen shows its FAQ page.
 */
public class RelatedServicesActivity extends ActivityBase {

	/**
	 * アクティビティが起動された時に実行されるイベント.
	 *
	 * @param savedInstanceState 状態のバンドル
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// アクションバータイトル
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.title_related_services));
		setContentView(R.layout.activity_related_services);

		WebView webRelatedServices = (WebView) findViewById(R.id.webRelatedServices);
		webRelatedServices.setWebViewClient(new WebViewClient());
		// Japanese devices get the Japanese page. Every other language gets the English one.
		String lang = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? "ja" : "en";
		webRelatedServices.loadUrl("https://www.app.example/" + lang + "/services/");
	}

	/**
	 * オプションメニュー表示時に実行されるイベント.
	 *
	 * @param menu オプションメニュー
	 * @return true=オプションメニューを表示可能
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ホームボタンを押せるようにする
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	/**
	 * オプションメニュー選択時に実行されるイベント.
	 *
	 * @param item 選択されたメニュー項目
	 * @return true=処理済み
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// 戻るボタンが押された場合
			finish();
		}
		return true;
	}
}
