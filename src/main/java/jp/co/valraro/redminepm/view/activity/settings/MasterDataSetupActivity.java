package jp.co.valraro.redminepm.view.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;

/**
 * マスタデータ設定画面Activity
 *
 */
public class MasterDataSetupActivity extends ActivityBase {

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
		actionBar.setTitle(getString(R.string.title_master_data_setup));
		setContentView(R.layout.activity_master_data_setup);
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
