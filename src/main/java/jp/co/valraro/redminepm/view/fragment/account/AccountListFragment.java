/*
 * Lists the stored accounts and lets the user open one for editing, add a new one, or switch the
 * current account. onCreateView starts AccountEditActivity with a noAccount flag when the model
 * counts no accounts. It starts GlobalNavigationActivity at once when the model returns a login
 * account. onResume reloads accountList from the model each time and rebuilds the adapter and the
 * switch dialog, so row taps and dialog choices index into the list from the latest resume.
 */
package jp.co.valraro.redminepm.view.fragment.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.account.AccountListAdapter;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.AccountModel;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountEditActivity;

/**
 * 設定 - アカウント一覧画面
 *
 * <p>
 *     ログイン可能な全アカウントの一覧機能
 * </p>
 */
public class AccountListFragment extends FragmentBase {

    /**
     * アカウントモデル
     */
    private AccountModel model = new AccountModel();

    /**
     * アカウント一覧本体
     */
    private ArrayList<HashMap<String, Object>> accountList;

    /**
     * 画面本体
     */
    private View view;

    /**
     * リスト領域
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // DBに登録されたアカウントがない場合
        if(model.countAccount() <= 0){

            // 新規アカウント登録画面へ遷移
            Intent intent = new Intent(getActivity(), AccountEditActivity.class);
            intent.putExtra("noAccount", true);
            startActivity(intent);
            getActivity().finish();
        }

        // フラグのあるアカウント情報を取得
        HashMap<String, Object> account = model.getLoginAccount();

        // アカウントがある場合
        if(account != null) {

            // CommonInfo 生成
            CommonInfo info = CommonInfo.getInstance();
            // A flagged login account becomes current in CommonInfo, and navigation starts without
            // waiting for the list to be used.
            info.setCurrentAccount(account);

            // GlobalNavigationActivity へ遷移
            Intent intent = new Intent(getActivity(), GlobalNavigationActivity.class);
            startActivity(intent);
        }

        // 設定 - アカウント一覧画面描画
        view = inflater.inflate(R.layout.fragment_account_list, container, false);

        // リスト設定
        listView = (ListView) view.findViewById(R.id.listAccount);

        // 行をタップしたらアカウント編集へ
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // アカウント編集画面に遷移
                Intent intent = new Intent(getActivity(), AccountEditActivity.class);
                // The tapped row's map is passed as the "account" extra, which the edit screen
                // reads to enter edit mode.
                intent.putExtra("account", accountList.get(position));
                startActivity(intent);
            }
        });

        // 登録ボタン
        final Button btnAccountAdd = (Button) view.findViewById(R.id.btnAccountAdd);
        btnAccountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // アカウント編集 画面へ遷移
                Intent intent = new Intent(AccountListFragment.this.getActivity(), AccountEditActivity.class);
                // No extra is passed, so the edit screen treats this as a new account.
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The list is reloaded on every resume, so edits, additions and deletions made on the edit
        // screen appear on return.
        super.onResume();

        // アカウント一覧を取得
        accountList = model.getAccountList();

        // アダプタを取得
        AccountListAdapter adapter = new AccountListAdapter(getActivity(), R.layout.view_row_account_list, accountList);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);

        // CommonInfo 取得
        final CommonInfo info = CommonInfo.getInstance();

        // ダイアログ生成
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(getString(R.string.dialog_title_account));

        // リスナー設定
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // i is the chosen row and indexes accountList, because the adapter was built from that
            // same list.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // 選択したアカウントを取得
                info.setCurrentAccount(accountList.get(i));

                // GlobalNavigationActivity へ遷移
                Intent intent = new Intent(AccountListFragment.this.getActivity(), GlobalNavigationActivity.class);
                startActivity(intent);

                // ダイアログ閉じる
                dialogInterface.dismiss();
            }
        };

        // 選択状態のアカウントIDを参照
        // None is current after a log out (Settings' account setup) once the app starts again.
        Integer currentAccountID = info.getCurrentAccount() != null ? (Integer) info.getCurrentAccount().get("id") : null;
        // pointer is the row preselected in the switch dialog and defaults to 0, the first
        // account.
        int pointer = 0;
        int index = 0;
        for (HashMap<String, Object> account : accountList) {
            // Integer equals compares by value, so ids 3, 7 and 9 with a current id of 7 give
            // pointer 1. A null current id matches nothing and leaves pointer at 0.
            if (account.get("id").equals(currentAccountID)) {
                pointer = index;
                break;
            }
            index++;
        }
        builder.setSingleChoiceItems(adapter, pointer, listener);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);

        // アカウント切り替えボタン
        Button btnAccountSwitch = (Button) view.findViewById(R.id.btnAccountSwitch);
        btnAccountSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ダイアログ生成
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

}
