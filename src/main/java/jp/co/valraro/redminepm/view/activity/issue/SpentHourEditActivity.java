/*
 * Edits a single spent-time entry of an issue and returns it to the caller through the result
 * intent. onCreate reads the display type and the issue map from the intent, and reads the entry
 * and its list position only in Edit mode. The entry being edited lives in
 * SpentHourEditFragment.editSpentHour. Save and Delete both put the issue, that entry map and the
 * position into a new intent and finish with RESULT_OK, with Delete adding an "edit_spentDelete"
 * value of 1. Up finishes with no result set.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.IssueCommonFragment;
import jp.co.valraro.redminepm.view.fragment.issue.SpentHourEditFragment;

/**
 * 作業時間編集画面Activity
 * 
 */
public class SpentHourEditActivity extends ActivityBase {
	/** メニュー: 保存 */
	private static final int MENU_SPENT_HOUR_EDIT = Menu.FIRST;

	// 画面タイプ
	private IssueCommonFragment.DisplayType type;

	// 課題情報（一覧からの遷移）
	private HashMap<String, Object> issue;

	// 編集対象の作業時間情報
	private HashMap<String, Object> editSpentHour;

	// 編集対象の作業時間リスト表示位置
	private Integer editSpentNo;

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
		// The unchecked casts assume the caller stored a HashMap under "issue" and, in Edit mode,
		// under "edit_spentHour", and an Integer under "edit_spentNo".
		issue = (HashMap<String, Object>) i.getSerializableExtra("issue");
		if (type == IssueCommonFragment.DisplayType.Edit) {
			editSpentHour = (HashMap<String, Object>) i.getSerializableExtra("edit_spentHour");
			// In Create mode editSpentNo stays null, and that null is what the result carries for
			// the position.
			editSpentNo = (Integer) i.getSerializableExtra("edit_spentNo");
		}
		setContentView(R.layout.activity_spent_hour_edit);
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
		if (type == IssueCommonFragment.DisplayType.Edit || type == IssueCommonFragment.DisplayType.Create) {
			MenuItem actionItem = menu.add(Menu.NONE, MENU_SPENT_HOUR_EDIT, Menu.NONE, getString(R.string.btn_save));
			actionItem.setIcon(android.R.drawable.ic_menu_save);
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (type == IssueCommonFragment.DisplayType.Create) {
			// 新規登録時は表示しない
			LinearLayout btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
			btnDelete.setVisibility(View.GONE);
		}
		if (type == IssueCommonFragment.DisplayType.Edit) {
			// The delete listener is attached only in Edit mode.
			deleteButtonAction();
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
			case MENU_SPENT_HOUR_EDIT:
				SpentHourEditFragment fragment = (SpentHourEditFragment) getFragmentManager().findFragmentById(
						R.id.fragment);
				// Save goes through only when the entry has an "activity" key; otherwise a short
				// toast reports the missing activity and the screen stays open.
				if (fragment.editSpentHour.containsKey("activity")) {
					GoogleAnalytics.sendEvent("SpentHourEdit", "a_SpentHourEdit", "Android", this);
					Intent intent = new Intent();
					// 課題情報
					intent.putExtra("issue", issue);
					// 編集した作業時間情報
					intent.putExtra("edit_spentHour", fragment.editSpentHour);
					// 作業時間リスト表示位置
					intent.putExtra("edit_spentNo", editSpentNo);
					// The result is set before finish so the caller receives the intent with the
					// edited data.
					this.setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, getString(R.string.msg_no_data_spent_hour_activity), Toast.LENGTH_SHORT).show();
				}
				break;
			case android.R.id.home:
				// 戻るボタンが押された場合
				finish();
				break;
		}
		return true;
	}

	/**
	 * 削除アクションのイベント設定.
	 */
	private void deleteButtonAction() {

		LinearLayout btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
		// A click only opens a confirmation dialog; its OK callback is what builds and returns the
		// delete result.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 削除確認ダイアログ表示
				Dialog saveDialog = new Dialog(SpentHourEditActivity.this);
				String delMsg = getString(R.string.dialog_confirm_delete_msg);
				saveDialog.showOkCancel(getString(R.string.dialog_title_delete), delMsg,
						getString(R.string.dialog_ok), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, final int which) {

								// 確認ダイアログクローズ
								dialogInterface.dismiss();

								GoogleAnalytics.sendEvent("SpentHourEdit", "a_SpentHourDelete", "Android",
										SpentHourEditActivity.this);

								SpentHourEditFragment fragment = (SpentHourEditFragment) getFragmentManager()
										.findFragmentById(R.id.fragment);

								Intent intent = new Intent();
								// 課題情報
								intent.putExtra("issue", issue);
								// 編集した作業時間情報
								intent.putExtra("edit_spentHour", fragment.editSpentHour);
								// 作業時間リスト表示位置
								intent.putExtra("edit_spentNo", editSpentNo);
								// 削除フラグ
								intent.putExtra("edit_spentDelete", 1);
								SpentHourEditActivity.this.setResult(RESULT_OK, intent);
								finish();
							}
						});
			}
		});
	}

}
