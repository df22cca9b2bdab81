/*
 * Hosts the roadmap issue list fragment and adds a Reload item that makes
 * SearchRoadmapIssueListFragment run its issue search again; Up finishes without setting a result.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.SearchRoadmapIssueListFragment;

/**
 * ロードマップ一覧画面Activity
 *
 */
public class SearchRoadmapIssueListActivity extends ActivityBase {
	/** メニュー: 再読込	 */
	private static final int MENU_RELOAD = Menu.FIRST;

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
		actionBar.setTitle(getString(R.string.title_roadmap));
		setContentView(R.layout.activity_search_roadmap_issue_list);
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
		// 再読込
		MenuItem actionItem = menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, getString(R.string.btn_reload));
		actionItem.setIcon(android.R.drawable.ic_menu_rotate);
		// Reload sits in the action bar with its label when there is room and otherwise falls into
		// the overflow menu.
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
		switch (item.getItemId()) {
			case MENU_RELOAD:
				// The fragment is found by the R.id.fragment ID from the layout set in onCreate,
				// so a reload can only start once that layout is in place.
				SearchRoadmapIssueListFragment fragment = (SearchRoadmapIssueListFragment) getFragmentManager().findFragmentById(R.id.fragment);
				fragment.searchIssues();
				break;
			case android.R.id.home:
				// 戻るボタンが押された場合
				finish();
				break;
		}
		// true is returned for every item, so the selection is treated as handled.
		return true;
	}
}
