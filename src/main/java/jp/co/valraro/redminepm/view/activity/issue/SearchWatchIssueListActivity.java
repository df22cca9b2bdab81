/*
 * Shows the watched-issue list fragment and lets the user open the issue search setup screen from
 * a Search item. That screen is started for a result with request code 1. onActivityResult
 * refreshes the list only when that same request comes back with RESULT_OK, so a cancelled setup
 * leaves the list as it was.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.fragment.issue.SearchWatchIssueListFragment;

/**
 *　ウォッチリスト画面Activity
 *
 */
public class SearchWatchIssueListActivity extends ActivityBase {
	/** メニュー: 検索	 */
	private static final int MENU_SEARCH = Menu.FIRST;

	/** 検索設定画面 リクエストコード */
	private static final int REQUEST_CODE_ISSUE_SEARCH_SETUP = 1;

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
		actionBar.setTitle(getString(R.string.title_search_watch_list));
		setContentView(R.layout.activity_search_watch_issue_list);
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
		// 検索
		MenuItem actionItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, getString(R.string.btn_search));
		actionItem.setIcon(android.R.drawable.ic_menu_search);
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * オプションメニュー選択時に実行されるイベント.
	 * 
	 * @param item 選択されたメニュー項目
	 * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment's loading view is removed before the switch, so this happens for any
		// selected item, Up included.
		SearchWatchIssueListFragment fragment = (SearchWatchIssueListFragment) getFragmentManager().findFragmentById(
				R.id.fragment);
		// 読み込み中表示を削除
		fragment.removeLoadingView();
		switch (item.getItemId()) {
			case MENU_SEARCH:
				// 検索設定画面へ遷移
				Intent intent = new Intent(this, IssueSearchSetupActivity.class);
				// 課題一覧画面として表示
				intent.putExtra("list_type", IssueModel.IssueListType.ISSUE_LIST.toString());
				// Starting the screen for a result is what makes onActivityResult run when the
				// setup screen closes.
				startActivityForResult(intent, REQUEST_CODE_ISSUE_SEARCH_SETUP);
				break;
			case android.R.id.home:
				// 戻るボタンが押された場合
				this.setResult(RESULT_CANCELED);
				finish();
				break;
		}
		return true;
	}

	/**
	 * 他画面からの遷移時に実行されるイベント.
	 * 
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param intent インテント
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both the request code and RESULT_OK must match; any other combination leaves the list
		// unchanged.
		if (REQUEST_CODE_ISSUE_SEARCH_SETUP == requestCode && RESULT_OK == resultCode) {
			// 成功時のみ一覧更新
			SearchWatchIssueListFragment fragment = (SearchWatchIssueListFragment) getFragmentManager().findFragmentById(
					R.id.fragment);
			fragment.refreshIssueList();
		}
	}
}
