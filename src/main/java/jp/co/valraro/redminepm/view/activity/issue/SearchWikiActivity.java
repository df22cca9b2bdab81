/*
 * Shows a wiki page as HTML built by SearchWikiFragment and offers an Edit item that opens the
 * fragment's edit dialog. Showing the dialog sets isEdited, and the next onResume rebuilds the
 * HTML once and clears the flag. Both Up and the Back key set RESULT_OK before the screen closes.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.SearchWikiFragment;

/**
 * Wiki画面Activity
 *
 */
public class SearchWikiActivity extends ActivityBase {
	/** メニュー: 編集	 */
	private static final int MENU_EDIT = Menu.FIRST;

	/** 編集されたか */
	private boolean isEdited = false;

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
		actionBar.setTitle(getString(R.string.title_wiki));
		setContentView(R.layout.activity_search_wiki);
		// wikiをHTMLとして作成する
		SearchWikiFragment fragment = (SearchWikiFragment) getFragmentManager().findFragmentById(R.id.fragment);
		// The fragment comes from the layout, so it can only be found after setContentView.
		fragment.createHtml();
	}

	/**
	 * オプションメニュー選択時に実行されるイベント.
	 * 
	 * @param item 選択されたメニュー項目
	 * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_EDIT:
				// フラグメント取得
				SearchWikiFragment fragment = (SearchWikiFragment) getFragmentManager().findFragmentById(R.id.fragment);
				// 編集ダイアログを表示
				fragment.showEditDialog();
				// 編集フラグを設定
				isEdited = true;
				break;
			case android.R.id.home:
				this.setResult(RESULT_OK);
				finish();
				break;
		}
		return true;
	}

	/**
	 * バックキータッチ時に実行されるイベント.
	 * 
	 * @param keyCode キーコード
	 * @param event キーイベント
	 * @return イベント消費の結果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only sets the result here; super.onKeyDown still performs the normal Back handling
		// that closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るボタンが押された場合
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * オプションメニュー表示時に実行されるイベント.
	 * 
	 * @param menu オプションメニュー
	 * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ホームボタンを押せるようにする
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// メニュー項目を設定
		MenuItem actionItem = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, getString(R.string.btn_edit));
		actionItem.setIcon(android.R.drawable.ic_menu_edit);
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * アクティビティ再開時に実行されるイベント.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// wikiの編集を行った場合のみ再レンダリング
		if (isEdited) {
			// wikiをHTMLとして再作成する
			SearchWikiFragment fragment = (SearchWikiFragment) getFragmentManager().findFragmentById(R.id.fragment);
			fragment.createHtml();
			isEdited = false;
		}
	}
}
