/*
 * Lists the spent-time entries of an issue passed in by the caller and, in Edit mode, lets the
 * user add one through SpentHourEditActivity. A new entry returned with RESULT_OK is appended to
 * the list stored in the issue map under "spent_hours_temps", and SpentHourListFragment redraws
 * the list. Leaving by Up or Back returns that same issue map with RESULT_OK, carrying the list
 * changes back to the caller.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.IssueCommonFragment;
import jp.co.valraro.redminepm.view.fragment.issue.SpentHourListFragment;

/**
 * 作業時間一覧画面Activity
 * 
 */
public class SpentHourListActivity extends ActivityBase {
	/** メニュー: 追加 */
	private static final int MENU_SPENT_HOUR_ADD = Menu.FIRST;

	/** 作業時間追加画面 リクエストコード */
	private static final int REQUEST_CODE_SPENT_HOUR_ADD = 2;

	// 画面タイプ
	private IssueCommonFragment.DisplayType type;

	// 課題情報（一覧からの遷移）
	private HashMap<String, Object> issue;

	// 作業時間
	private ArrayList<HashMap<String, Object>> spentHourTmpList;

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
		actionBar.setTitle(getString(R.string.title_spent_hour));
		// インテント取得
		Intent i = getIntent();
		type = (IssueCommonFragment.DisplayType) i.getSerializableExtra("display_type");
		// The issue map is kept as received; its "spent_hours_temps" list is the one that is added
		// to later and sent back on exit.
		issue = (HashMap<String, Object>) i.getSerializableExtra("issue");
		setContentView(R.layout.activity_spent_hour_list);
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
		if (type == IssueCommonFragment.DisplayType.Edit) {
			// Add appears only in Edit mode; with any other or a missing display type there is no
			// Add item.
			MenuItem actionItem = menu.add(Menu.NONE, MENU_SPENT_HOUR_ADD, Menu.NONE, getString(R.string.btn_add));
			actionItem.setIcon(android.R.drawable.ic_menu_add);
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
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
			case MENU_SPENT_HOUR_ADD:
				// 作業時間追加画面へ遷移
				Intent intent = new Intent(getApplicationContext(), SpentHourEditActivity.class);
				intent.putExtra("issue", issue);
				// The editor is opened in Create mode, so it hides its delete button and returns a
				// null list position.
				intent.putExtra("display_type", IssueCommonFragment.DisplayType.Create);
				startActivityForResult(intent, REQUEST_CODE_SPENT_HOUR_ADD);
				break;
			case android.R.id.home:
				// 戻るボタンが押された場合
				intent = new Intent();
				intent.putExtra("issue", issue);
				this.setResult(RESULT_OK, intent);
				finish();
				break;
		}
		return true;
	}

	/**
	 * Back returns the issue as Up does, so the added, edited and deleted entries reach the editor.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("issue", issue);
		this.setResult(RESULT_OK, intent);
		super.onBackPressed();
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
		// Any result other than RESULT_OK, such as the editor closed with Up, leaves the list
		// untouched.
		if (resultCode == RESULT_OK) {
			// 編集データ取得
			HashMap<String, Object> getEditData = (HashMap<String, Object>) intent.getSerializableExtra("edit_spentHour");

			// 作業時間リスト取得
			switch (requestCode) {
				case REQUEST_CODE_SPENT_HOUR_ADD: // 追加処理
					// The list is fetched from the issue map on each result; adding to it changes
					// the list inside that map, which is what the Up and Back results carry.
					spentHourTmpList = (ArrayList<HashMap<String, Object>>) issue.get("spent_hours_temps");
					// When the issue holds no such list, the new entry is dropped and the display
					// is not refreshed.
					if (spentHourTmpList != null) {
						spentHourTmpList.add(getEditData);
						SpentHourListFragment fragment = (SpentHourListFragment) getFragmentManager().findFragmentById(
								R.id.fragment);
						fragment.spentHourListDisplay();
					}
					break;
			}
		}
	}

}
