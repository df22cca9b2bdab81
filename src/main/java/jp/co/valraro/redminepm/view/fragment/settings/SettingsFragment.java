/*
 * Builds the settings menu: it shows the current account's URL and name with version, and wires
 * each row to its action. Account setup removes the login account and opens the account list.
 * Account switch opens a single-choice dialog over all accounts with the current one pre-selected;
 * picking one makes it current and opens the global navigation screen. Other rows open settings
 * screens or external pages, using an installed app's URI scheme when that app exists. onStart and
 * onStop report the screen to Google Analytics and stop tracking.
 */
package jp.co.valraro.redminepm.view.fragment.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.account.AccountListAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.AccountModel;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountListActivity;
import jp.co.valraro.redminepm.view.activity.settings.ContactActivity;
import jp.co.valraro.redminepm.view.activity.settings.FAQActivity;
import jp.co.valraro.redminepm.view.activity.settings.MasterDataSetupActivity;
import jp.co.valraro.redminepm.view.activity.settings.OptionSettingsActivity;
import jp.co.valraro.redminepm.view.activity.settings.RelatedServicesActivity;

/**
 * 設定画面クラスです。
 *
 */

public class SettingsFragment extends FragmentBase {
	
	// アカウントのリスト
	private ArrayList<HashMap<String, Object>> accountList;
	// Model
	private AccountModel model = new AccountModel();
	private IssueModel isModel = new IssueModel();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.legacy_fragment_settings, container, false);
		
		final CommonInfo info = CommonInfo.getInstance();

		final HashMap<String, Object> currentAccount = info.getCurrentAccount();
		
		// The list is read once per view creation. Both the dialog adapter and the click listener
		// index this same list, so a position from the dialog maps to the same account.
		accountList = model.getAccountList();
		
		DateUtil.getInstance(getActivity());

		// URL
		TextView textUrl = (TextView)view.findViewById(R.id.textUrl);
		textUrl.setText((String)currentAccount.get("url"));

		// アカウント名(バージョン)
		TextView textNameAndVersion = (TextView)view.findViewById(R.id.textNameAndVersion);
		textNameAndVersion.setText((String)currentAccount.get("name_and_version"));

		// アカウント選択Layout
		LinearLayout btnAccountSetup = (LinearLayout) view.findViewById(R.id.btnAccountSetup);
		btnAccountSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.removeLoginAccount();

				Intent intent = new Intent(getActivity(), AccountListActivity.class);
				startActivity(intent);
			}
		});

		// The builder is set up once here and create() runs on each tap of the switch row, so
		// every dialog shows the list and the selection as they were at view creation.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_title_account));
		// ラジオボタンをクリックした場合の処理
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked position, matching accountList because the adapter is built
				// over that same list; the chosen map becomes CommonInfo's current account before
				// navigating.
				info.setCurrentAccount(accountList.get(which));
				
				Intent intent = new Intent(getActivity(), GlobalNavigationActivity.class);
				startActivity(intent);

				dialog.dismiss();
			}
		};

		// アカウントリストのIDと選択されているアカウントのIDが異なるのが前提
		Integer currentAccountID = (Integer) currentAccount.get("id");
		// pointer stops at the index of the current account so its radio item is pre-checked. For
		// example, account ids 5, 8 and 12 with current id 8 stop the loop at pointer 1. equals
		// compares the boxed ids by value.
		int pointer = 0;
		for (HashMap<String, Object> account: accountList) {
			if (account.get("id").equals(currentAccountID)) {
				break;
			}
			pointer++;
		}

		AccountListAdapter adapter = new AccountListAdapter(getActivity(), R.layout.view_row_account_list, accountList);
		// Passing an adapter instead of plain strings lets each choice use the account list row
		// layout.
		builder.setSingleChoiceItems(adapter, pointer, listener);
		builder.setNegativeButton(getString(R.string.dialog_cancel), null);

		LinearLayout btnAccountSwitch = (LinearLayout) view.findViewById(R.id.btnAccountSwitch);
		btnAccountSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog dialog = builder.create();
				// Besides the Cancel button, touching outside the dialog also closes it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		
		// マスタ、ワークフロー設定Layout
		LinearLayout btnOptionSetup = (LinearLayout) view.findViewById(R.id.btnMstData);
		btnOptionSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MasterDataSetupActivity.class);
				startActivity(intent);
			}
		});

		// オプション設定Layout
		LinearLayout btnOptionSettings = (LinearLayout) view.findViewById(R.id.btnOptionSettings);
		btnOptionSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OptionSettingsActivity.class);
				startActivity(intent);
			}
		});

		// FAQLayout
		LinearLayout btnFaq = (LinearLayout) view.findViewById(R.id.btnFAQ);
		btnFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The event is sent before the screen opens, so it counts taps rather than
				// completed loads.
				GoogleAnalytics.sendEvent("Settings", "a_SettingsFAQ", "Android", getActivity());
				
				Intent intent = new Intent(getActivity(), FAQActivity.class);
				startActivity(intent);
			}
		});

		// お問い合わせLayout
		LinearLayout btnContact = (LinearLayout) view.findViewById(R.id.btnContact);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleAnalytics.sendEvent("Settings", "a_SettingsContact", "Android", getActivity());
				
				Intent intent = new Intent(getActivity(), ContactActivity.class);
				startActivity(intent);
			}
		});

		// 関連サービスLayout
		LinearLayout btnRelatedServices = (LinearLayout) view.findViewById(R.id.btnRelatedServices);
		btnRelatedServices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RelatedServicesActivity.class);
				startActivity(intent);
			}
		});

		// Facebookページ
		LinearLayout btnFacebook = (LinearLayout) view.findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleAnalytics.sendEvent("Settings", "a_SettingsFacebook", "Android", getActivity());

				// When the Facebook app is installed, the fb scheme URI lets that app open the
				// page directly. Otherwise the web address goes to whatever handles ACTION_VIEW.
				boolean isExists = CommonUtil.isInstalledApplication(getActivity().getPackageManager(), "com.facebook.katana"); // Facebookがインストールされているか
				String url;
				if (isExists) url = "fb://page/000000000000000";
				else url = "https://www.facebook.com/examplepage";
				
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
			}
		});

		// レビュー
		LinearLayout btnReview = (LinearLayout) view.findViewById(R.id.btnReview);
		btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleAnalytics.sendEvent("Settings", "a_SettingsReview", "Android", getActivity());

				// The store link follows the same rule: the market scheme is used only when the
				// Play Store package is installed, and the web store page otherwise.
				boolean isExists = CommonUtil.isInstalledApplication(getActivity().getPackageManager(), "com.android.vending"); // Googleplayが開けるか
				String url;
				if (isExists) url = "market://details?id=jp.co.valraro.redminepm";
				else url = "https://play.google.com/store/apps/details?id=jp.co.valraro.redminepm";
				
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
			}
		});

		// 会社
		LinearLayout btnCompany = (LinearLayout) view.findViewById(R.id.btnCompany);
		btnCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleAnalytics.sendEvent("Settings", "a_SettingsCompany", "Android", getActivity());
				
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The query parameters tag the visit with the app as source, medium and campaign.
                intent.setData(Uri.parse("https://company.example/?utm_source=RedminePM-Android&utm_medium=Android&utm_campaign=RedminePM-Android"));
                startActivity(intent);
			}
		});

		// アプリケーションバージョン
		TextView textApplicationVersion = (TextView)view.findViewById(R.id.textApplicationVersion);
		textApplicationVersion.setText(CommonUtil.getApplicationVersion(getActivity().getPackageManager(), getActivity().getPackageName()));

		return view;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The screen is reported as the a_Settings view each time it starts; onStop pairs with
	    // this by stopping tracking for the activity.
	    GoogleAnalytics.sendView(getActivity(), "a_Settings");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.stopActivityGA(getActivity());
	}

}
