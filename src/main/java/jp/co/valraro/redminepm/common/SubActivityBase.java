package jp.co.valraro.redminepm.common;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 下位画面Activityの基底クラス
 *
 * A screen opened from another: its title and layout (which hosts its fragment), and Up to go back.
 */
public class SubActivityBase extends ActivityBase {

	/** タイトルの文字列ID */
	private final int titleId;

	/** レイアウトID */
	private final int layoutId;

	/**
	 * コンストラクタ
	 *
	 * @param titleId タイトルの文字列ID
	 * @param layoutId レイアウトID
	 */
	protected SubActivityBase(int titleId, int layoutId) {
		this.titleId = titleId;
		this.layoutId = layoutId;
	}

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
		actionBar.setTitle(getString(titleId));
		setContentView(layoutId);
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
