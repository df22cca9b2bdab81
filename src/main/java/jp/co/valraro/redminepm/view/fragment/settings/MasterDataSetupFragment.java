/*
 * Shows the master data cached for the current account and lets the user re-sync it. onCreateView
 * clears the list container, adds a last-sync line, then calls the setMst* builders in a fixed
 * order, so each table's header and rows are appended below the previous one. The sync button asks
 * for confirmation and runs the account model's sync in a LoadingView. On success it reloads the
 * account row into CommonInfo and restarts the hosting activity, which rebuilds the lists from the
 * refreshed tables; on failure it shows the returned message.
 */
package jp.co.valraro.redminepm.view.fragment.settings;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.DatabaseManager.SqlCondition;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.AccountModel;
import jp.co.valraro.redminepm.model.SettingsModel;

/**
 * 同期画面クラスです。
 *
 */

public class MasterDataSetupFragment extends FragmentBase {

	// モデル
	SettingsModel model = new SettingsModel();
	// データベース
    DatabaseManager dm = DatabaseManager.getInstance();
    // Viewオブジェクト
    View view;
    // 同期情報Layout
    LinearLayout layout;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_master_data_setup, container, false);
		final CommonInfo commonInfo = CommonInfo.getInstance();
		HashMap<String, Object> currentAccount = commonInfo.getCurrentAccount();
		// The id is final so the background task can capture it; it selects the account row that
		// is read back after a successful sync.
		final Integer accountID = (Integer) currentAccount.get("id");

		// The HashMap copy constructor gives a separate map, so the password decrypted here is
		// written into the copy and not into the map held by CommonInfo; only the copy is handed
		// to the sync.
		HashMap<String, Object> decryptAccount = new HashMap<String, Object>(currentAccount);
		model.decryptObject(decryptAccount, new String[]{"password"});

		// Clearing first means the container holds only the rows appended below. Every setMst*
		// method appends to this field, so it must be assigned before they run.
		layout = (LinearLayout)view.findViewById(R.id.listMasterData);
		layout.removeAllViews();

		// 同期情報
		// トップライン領域
		LinearLayout mstTopLine = (LinearLayout)inflater.inflate(R.layout.view_row_master_top_line, container, false);					
		String sync = getString(R.string.mstdata_sync_time);
		// The last sync time is shown exactly as stored in the account row, after the label and
		// two spaces.
		String masterUpdated = (String)currentAccount.get("master_updated");
		setTextViewValue(mstTopLine, R.id.textMstdataSync, sync + "  " + masterUpdated);
		layout.addView(mstTopLine);
		
		// The version, date helper and both error strings are resolved here and captured as
		// finals, so the sync call inside doBackground only reads captured values.
		final String applicationVersion = CommonUtil.getApplicationVersion(getActivity().getPackageManager(), getActivity().getPackageName());
		final DateUtil du = DateUtil.getInstance(getActivity());
		
		final String apiKeyMessage = getActivity().getString(R.string.err_msg_get_api);
		final String userMessage = getActivity().getString(R.string.err_msg_get_current_user);
		
		// データの同期ボタン
		Button btnMstDataSync = (Button) view.findViewById(R.id.btnMstDataSync);
		
		// リクエストオブジェクト
		final HttpRequest request = new HttpRequest();
		// This local AccountModel shadows the SettingsModel field of the same name, so model
		// inside the listeners below means this AccountModel.
		final AccountModel model = new AccountModel();
		
		btnMstDataSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog saveDialog = new Dialog(getActivity());
				String syncMsg = getString(R.string.mstdata_confirm_msg);
				// The sync starts only from the OK callback of this confirmation.
				saveDialog.showOkCancel(getString(R.string.dialog_title_sync), 
						syncMsg, 
	        			getString(R.string.dialog_ok), 
	        			getString(R.string.dialog_cancel), 
	        			new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        					dialog.dismiss();

	        					LoadingView lv = new LoadingView(getActivity(), "", getString(R.string.processing)) {
	        						// msg carries the sync outcome from doBackground to finish:
	        						// null or empty means success, and any other text is the error
	        						// to show.
	        						private String msg;

	        						@Override
	        						public void doBackground() {
	        							msg = model.syncMasterData(request, decryptAccount, false, false,
	        									applicationVersion, du, apiKeyMessage, userMessage);						        		
	        							
	        							// On success the account row is read back by id and, once
	        							// setFullNameAndVersion has filled its display fields,
	        							// replaces the current account. The restarted screen's
	        							// last-sync line then comes from the stored row.
	        							if (msg == null || "".equals(msg)) {
	        								SqlCondition condition = new SqlCondition();
	        								condition.setWhereCondition("id", accountID);
	                						ArrayList<HashMap<String, Object>> lists = dm.selectRecords("account", condition);
	                						
	                						model.setFullNameAndVersion(lists.get(0));
	                						commonInfo.setCurrentAccount(lists.get(0));
	        							}
	        						}
	        						@Override
	        						public void finish() {
	        							super.finish();
	        							
	        							// The analytics event is sent on every completion, whether
	        							// the sync succeeded or not.
	        							GoogleAnalytics.sendEvent("MasterDataSetup", "a_MasterDataSetup", "Android", getActivity());

	        							// The fragment may have been detached while the sync ran; then
	        							// there is no screen to show the error on or to restart.
	        							if (getActivity() == null) {
	        								return;
	        							}
	        							if (msg != null && !"".equals(msg)) {
	        								Dialog dialog = new Dialog(getActivity());
	        								dialog.showOk(getString(R.string.dialog_title_error), msg, getString(R.string.dialog_ok));
	        							} else {
	        								// The activity restarts with its own intent, so every
	        								// list is rebuilt from the refreshed tables.
	        									// 自身を終了
			        		        			getActivity().finish();
			        		    				startActivity(getActivity().getIntent());
	        							}
	        						}
	        					};
	        					
	        					lv.execute();					
	        				}
	        			}
	        		);

			}
		});


		// トラッカー
		setMstLayout(accountID, true, "name", "id", "tracker", getString(R.string.issue_tracker), inflater, container);

		// ステータス
		setMstLayout(accountID, true, "name", "id", "issue_status", getString(R.string.issue_status), inflater, container);

		// 担当者、作業者
		setMstLayoutUser(accountID, inflater, container);

		// 優先度
		setMstLayout(accountID, false, "name", "id", "priority", getString(R.string.issue_priority), inflater, container);

		// 作業分類
		setMstLayout(accountID, false, "name", "id", "time_entry_activity", getString(R.string.field_activity), inflater, container);

		// バージョン
		setMstLayout2Line(accountID, false, "name", "project_name", "id", "version", getString(R.string.issue_version), inflater, container);

		// カテゴリ
		setMstLayout2Line(accountID, false, "name", "project_name", "id", "issue_category", getString(R.string.issue_category), inflater, container);
		
		return view;
	}
	
	/**
	 * Appends one titled section for a table with one displayed column. It selects only colName
	 * for rows of accountID, ordered by colId ascending. With doDistinct set, rows with the same
	 * name collapse, so two trackers both named Bug show once. An empty result adds neither the
	 * header nor any rows, so the section does not appear at all. The leading newline in the
	 * header text puts a blank line above each section.
	 */
	private void setMstLayout(
			Integer accountID, 
			boolean doDistinct, 
			String colName, 
			String colId, 
			String tableName, 
			String headerName, 
			LayoutInflater inflater, 
			ViewGroup container) {

		SqlCondition condition = new SqlCondition();
		condition.setWhereCondition("account_id", accountID);
		condition.setDoDistinct(doDistinct);
		String[] columns = new String[]{colName};
		condition.setOrderCondition(colId, DatabaseManager.SqlCondition.SortOrder.Asc);
		ArrayList<HashMap<String, Object>> lists = dm.selectRecords(tableName, columns, condition);
		
		if (lists.size() != 0) {
			// 見出しの表示
			LinearLayout mstLine = (LinearLayout)inflater.inflate(R.layout.view_row_master_header_line, container, false);					
			setTextViewValue(mstLine, R.id.mstHeader, "\n" + headerName);
			layout.addView(mstLine);

			for (HashMap<String, Object> masterData: lists) {
				
				LinearLayout mstLine1 = (LinearLayout)inflater.inflate(R.layout.view_row_master_line, container, false);					
				setTextViewValue(mstLine1, R.id.mstDataName, masterData.get(colName));
				layout.addView(mstLine1);
			}
		}
	}

	/**
	 * Appends the user section from distinct id and full_name pairs for the account, ordered by
	 * id. full_name is decrypted in place in the query result before it is displayed. Each row's
	 * icon file is named by the user id; when that file does not exist, the default person
	 * drawable is shown.
	 */
	private void setMstLayoutUser(
			Integer accountID, 
			LayoutInflater inflater, 
			ViewGroup container) {

		SqlCondition condition = new SqlCondition();
		condition.setWhereCondition("account_id", accountID);
		condition.setDoDistinct(true);
		String[] columns = new String[]{"id", "full_name"};
		condition.setOrderCondition("id", DatabaseManager.SqlCondition.SortOrder.Asc);
		ArrayList<HashMap<String, Object>> lists = dm.selectRecords("user", columns, condition);
		
		if (lists.size() != 0) {
			// 見出しの表示
			LinearLayout mstLine = (LinearLayout)inflater.inflate(R.layout.view_row_master_header_line, container, false);					
			setTextViewValue(mstLine, R.id.mstHeader, "\n" + getString(R.string.issue_user));
			layout.addView(mstLine);

			CommonInfo info = CommonInfo.getInstance();

			model.decryptList(lists, "full_name");
			for (HashMap<String, Object> masterData: lists) {
				
				LinearLayout mstLine1 = (LinearLayout)inflater.inflate(R.layout.view_row_master_line_user, container, false);					
				setTextViewValue(mstLine1, R.id.mstDataName, masterData.get("full_name"));
				
				ImageView imageView = (ImageView) mstLine1.findViewById(R.id.imageIcon);
				// The directory id comes from CommonInfo's current account; e.g. account 3 and
				// user 15 give <filesDir>/3/icons/15.
				File icon = new File(info.getFilesDir() + "/" + info.getCurrentAccount().get("id") + "/icons/" + masterData.get("id"));
				if (icon.exists()) {
					Uri uri = Uri.fromFile(icon);
					imageView.setImageURI(uri);
				} else {
					imageView.setImageResource(R.drawable.icon_person);
				}
				
				layout.addView(mstLine1);
			}
		}
	}

	/**
	 * Works like setMstLayout but also selects a second column, shown on a second line under the
	 * name (the project name for versions and categories). With doDistinct, rows collapse only
	 * when both columns are equal, so the same name in two projects still shows twice.
	 */
	private void setMstLayout2Line(
			Integer accountID, 
			boolean doDistinct, 
			String colName, 
			String colName2Line,
			String colId, 
			String tableName, 
			String headerName, 
			LayoutInflater inflater, 
			ViewGroup container) {

		SqlCondition condition = new SqlCondition();
		condition.setWhereCondition("account_id", accountID);
		condition.setDoDistinct(doDistinct);
		String[] columns = new String[]{colName, colName2Line};
		condition.setOrderCondition(colId, DatabaseManager.SqlCondition.SortOrder.Asc);
		ArrayList<HashMap<String, Object>> lists = dm.selectRecords(tableName, columns, condition);
		
		if (lists.size() != 0) {
			// 見出しの表示
			LinearLayout mstLine = (LinearLayout)inflater.inflate(R.layout.view_row_master_header_line, container, false);					
			setTextViewValue(mstLine, R.id.mstHeader, "\n" + headerName);
			layout.addView(mstLine);

			for (HashMap<String, Object> masterData: lists) {
				
				LinearLayout mstLine1 = (LinearLayout)inflater.inflate(R.layout.view_row_master_2line, container, false);					
				setTextViewValue(mstLine1, R.id.mstDataName, masterData.get(colName));
				setTextViewValue(mstLine1, R.id.mstDataName2Line, masterData.get(colName2Line));
				layout.addView(mstLine1);
			}
		}
	}

}
