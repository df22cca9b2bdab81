/*
 * Lets the user register a new server account or edit an existing one, then save it and move on to
 * the main navigation screen. onCreateView reads an optional serialized account map from the
 * hosting activity's intent. When that map is present, it fills the three form fields, decrypts
 * any stored Basic credentials into basicAccount and marks the edit as not new. The Save button
 * and the Demo flow both show a confirmation dialog with one shared OK listener. That listener's
 * LoadingView collects the form and basicAccount in doBackground, validates and saves through
 * AccountModel, and reports any error message in finish. basicAccount is the only state kept
 * across recreation, through onSaveInstanceState and onViewCreated.
 */
package jp.co.valraro.redminepm.view.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.AccountModel;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import jp.co.valraro.redminepm.view.activity.settings.FAQActivity;

/**
 * 設定 - アカウント編集画面
 *
 * <p>
 *     アカウントの新規登録・既存アカウント編集を行う画面
 * </p>
 */
public class AccountEditFragment extends FragmentBase {

    /**
     * アカウントモデル
     */
    private AccountModel model = new AccountModel();

    /**
     * 画面本体
     */
    private View viewAccountEdit;

    /**
     * 新規アカウントの場合のみ True
     */
    private boolean isNew=true;

    /**
     * 編集するアカウント本体
     */
    private HashMap<String, Object> editAccount = new HashMap<>();

    /**
     * BasicAuth 用のアカウント
     */
    private HashMap<String, Object> basicAccount = new HashMap<>();

    /**
     * Builds the form and wires every listener. The order matters: the switch state set further
     * down is chosen from basicAccount, which is filled from editAccount earlier in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // 画面本体描画
        viewAccountEdit = inflater.inflate(R.layout.fragment_account_edit, container, false);

        // 編集対象のアカウント本体を取得
        editAccount = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra("account");
        Button btnDemo = (Button) viewAccountEdit.findViewById(R.id.btnDemo);
        // A missing "account" extra means a new registration, so isNew stays true, the fields stay
        // empty and the Demo button stays visible.
        if(editAccount != null) {

            // 既存アカウントの編集
            btnDemo.setVisibility(View.INVISIBLE);

            // テーブルからデコードして各項目に値を設定
            setEditTextValue(viewAccountEdit, R.id.editServer, editAccount.get("url"));
            setEditTextValue(viewAccountEdit, R.id.editUser, editAccount.get("account"));
            // The stored password is passed through model.decrypt before it is shown, whereas the
            // save path puts the field text into the map as typed.
            setEditTextValue(viewAccountEdit, R.id.editPassword, model.decrypt(editAccount.get("password")));
            // Basic credentials have no form fields and live only in basicAccount. They are copied
            // there only when the decrypted user ID is non-empty, so an account without Basic auth
            // leaves the map empty.
            String basicUserID = model.decrypt(editAccount.get("basic_user_id"));
            if(basicUserID != null && !"".equals(basicUserID)) {
                basicAccount.put("basic_user_id", basicUserID);
                basicAccount.put("basic_password", model.decrypt(editAccount.get("basic_password")));
            }
            // isNew is later handed to saveMasterData; it stays true only when no account extra
            // was given.
            isNew = false;
        }

        // 保存処理で使う値を取得
        final String applicationVersion = CommonUtil.getApplicationVersion(getActivity().getPackageManager(), getActivity().getPackageName());
        // These values are captured as final locals so the anonymous listener and its LoadingView
        // can use them inside doBackground.
        final DateUtil du = DateUtil.getInstance(getActivity());
        final String apiKeyMessage = getActivity().getString(R.string.err_msg_get_api);
        final String userMessage = getActivity().getString(R.string.err_msg_get_current_user);

        // 保存確認ダイアログの OK リスナー
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int whichButton) {

                // Dialog 閉じる
                dialogInterface.dismiss();

                // doBackground stores any error text in msg, and the overridden finish reads msg
                // to decide whether to show the error dialog.
                LoadingView lv = new LoadingView(AccountEditFragment.this.getActivity(), "", AccountEditFragment.this.getString(R.string.processing)) {

                    /**
                     * エラーメッセージ保持
                     */
                    private String msg;

                    /**
                     * FAQ 遷移のリスナー
                     */
                    DialogInterface.OnClickListener faqListener = new DialogInterface.OnClickListener() {
                        // Handed with the FAQ label to the error dialog in finish, so the user can
                        // jump from a failed save to the FAQ screen.
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Google Analytics Hit
                            GoogleAnalytics.sendEvent("AccountEdit", "a_AccountSaveErrorFAQ", "Android", AccountEditFragment.this.getActivity());

                            Intent intent = new Intent(AccountEditFragment.this.getActivity(), FAQActivity.class);
                            AccountEditFragment.this.startActivity(intent);

                        }
                    };


                    @Override
                    public void doBackground() {

                        // テーブルに保存する値を再収集
                        HashMap<String, Object> account;
                        // The map starts as a copy of editAccount so that keys the form does not
                        // show carry over into the save, while editAccount itself is left
                        // untouched if the save fails.
                        if (AccountEditFragment.this.editAccount != null) {
                            account = new HashMap<>(editAccount);
                        } else {
                            account = new HashMap<>();
                        }
                        // getView() returns null once the fragment's view is gone; only the
                        // generic error is then set and nothing is validated or saved.
                        View view = AccountEditFragment.this.getView();
                        if(view == null) {
                            if (AccountEditFragment.this.getActivity() != null) {
                                msg = AccountEditFragment.this.getActivity().getString(R.string.err_msg_error);
                            }
                        } else {
                            account.put("url", AccountEditFragment.this.getEditTextValue(view, R.id.editServer));
                            account.put("account", AccountEditFragment.this.getEditTextValue(view, R.id.editUser));
                            account.put("password", AccountEditFragment.this.getEditTextValue(view, R.id.editPassword));

                            // 終端に / がない場合は付与
                            String url = CommonUtil.addLastSlash((String) account.get("url"));
                            account.put("url", url);
                            // basicAccount holds plaintext values, from the decrypt calls above or
                            // from the Basic dialog, so they are encrypted here before being
                            // placed in the saved map.
                            String basicUserID = (String) AccountEditFragment.this.basicAccount.get("basic_user_id");
                            String basicPassword = (String) AccountEditFragment.this.basicAccount.get("basic_password");
                            // Basic credentials are re-encrypted only when a user ID was entered.
                            // An empty ID (switch turned off, or dialog left blank) saves the account
                            // without Basic credentials.
                            if (basicUserID != null && !"".equals(basicUserID)) {
                                account.put("basic_user_id", AccountEditFragment.this.model.encrypt(basicUserID));
                                account.put("basic_password", AccountEditFragment.this.model.encrypt(basicPassword));
                            } else {
                                // The keys are set to null rather than left out, so a copied
                                // editAccount that had credentials loses them when the switch was
                                // turned off.
                                account.put("basic_user_id", null);
                                account.put("basic_password", null);
                            }

                            // API リクエストモデル生成
                            HttpRequest request = new HttpRequest();

                            // 入力値チェック＆間違ってたらエラーメッセージ
                            msg = model.checkInputValues(account, request, AccountEditFragment.this.getActivity());
                            // A null or empty message means the input passed the check; any other
                            // text skips the save and is shown by finish.
                            if (msg == null || "".equals(msg)) {

                                // 通信開始
                                msg = model.saveMasterData(request, account, true, isNew, applicationVersion, du, apiKeyMessage, userMessage);

                                // A null or empty result from saveMasterData means success;
                                // otherwise msg keeps the error for finish to display.
                                if (msg == null || "".equals(msg)) {

                                    // Google Analytics Hit
                                    GoogleAnalytics.sendEvent("AccountEdit", "a_AccountSave", "Android", AccountEditFragment.this.getActivity());

                                    // リクエスト後発動
                                    if (account != null) {

                                        // フルネーム・バージョンを設定
                                        model.setFullNameAndVersion(account);

                                        // CommonInfo に登録
                                        CommonInfo info = CommonInfo.getInstance();
                                        // The saved map becomes the current account in the shared
                                        // CommonInfo singleton before the navigation screen is
                                        // started.
                                        info.setCurrentAccount(account);

                                        // GlobalNavigationActivity へ遷移
                                        if (AccountEditFragment.this.getActivity() != null) {
                                            Intent intent = new Intent(AccountEditFragment.this.getActivity(), GlobalNavigationActivity.class);
                                            AccountEditFragment.this.startActivity(intent);

                                            // Dialog 閉じる
                                            dialogInterface.dismiss();
                                            // Finishing the hosting activity removes this form
                                            // from the back stack, so Back from the navigation
                                            // screen does not return here.
                                            AccountEditFragment.this.getActivity().finish();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // super.finish() runs first; the error dialog is shown only when msg holds
                    // text and the activity still exists.
                    @Override
                    public void finish(){
                        super.finish();
                        if(msg != null && !"".equals(msg)) {
                            if (AccountEditFragment.this.getActivity() != null) {
                                Dialog dialog = new Dialog(AccountEditFragment.this.getActivity());
                                dialog.showOkNatural(
                                        AccountEditFragment.this.getString(R.string.dialog_title_error),
                                        msg,
                                        AccountEditFragment.this.getString(R.string.dialog_ok),
                                        AccountEditFragment.this.getString(R.string.title_faq),
                                        faqListener
                                );
                            }
                        }
                    }
                };
                // Starts the loading work; everything after this point happens in doBackground and
                // finish.
                lv.execute();
            }
        };

        // Demo 実行
        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Demo button fetches demo credentials as JSON with the keys server, user and
                // password. It fills the three fields and then asks for confirmation through the
                // shared save listener.
                HttpRequest request = new HttpRequest("http://demo-service.example/api/demourl/", new HttpRequest.HttpHandler() {
                    @Override
                    public void onSuccess(HttpRequest.Response response) {

                        // Google Analytics Hit
                        GoogleAnalytics.sendEvent("AccountEdit", "a_AccountDemoSite", "Android", getActivity());

                        // デモのアカウント情報を取得してフォームにセット
                        HashMap<String, Object> demoInfo = JsonUtil.convertJson(response.getMessage());
                        EditText editText = (EditText) viewAccountEdit.findViewById(R.id.editServer);
                        editText.setText((String) demoInfo.get("server"));
                        editText = (EditText) viewAccountEdit.findViewById(R.id.editUser);
                        editText.setText((String) demoInfo.get("user"));
                        editText = (EditText) viewAccountEdit.findViewById(R.id.editPassword);
                        editText.setText((String) demoInfo.get("password"));

                        // キーボード閉じる
                        closeKeyboard();

                        // ダイアログ生成
                        if (getActivity() != null) {
                            // Confirming this dialog runs the same validation and save as the Save
                            // button, using the demo values just written into the form.
                            Dialog saveDialog =new Dialog(AccountEditFragment.this.getActivity());
                            saveDialog.showOkCancel(
                                    getString(R.string.dialog_title_demo),
                                    AccountEditFragment.this.getString(R.string.account_edit_btn_save),
                                    AccountEditFragment.this.getString(R.string.dialog_ok),
                                    AccountEditFragment.this.getString(R.string.dialog_cancel),
                                    listener
                            );
                        }
                    }

                    @Override
                    public void onFailed(HttpRequest.Response response) {
                        // On a failed request only a generic error is shown, and the form is left
                        // unchanged.
                        if (getActivity() != null) {
                            Dialog dialog = new Dialog(getActivity());
                            dialog.showOk(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.err_msg_error),
                                    getString(R.string.dialog_ok)
                            );
                        }
                    }
                });
                request.setMethodType(HttpRequest.MethodType.GET);
                request.execute();
            }
        });

        // BasicAuth 登録
        final Button btnBasicAuthentication = (Button) viewAccountEdit.findViewById(R.id.btnBasicAuthentication);
        // The button reopens the Basic dialog so the stored credentials can be changed while the
        // switch stays on.
        btnBasicAuthentication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basicAuthentication();
            }
        });

        // スイッチ取得
        final Switch switchBasicAuthentication = (Switch) viewAccountEdit.findViewById(R.id.switchBasic);

        // アカウント編集時
        if (this.editAccount != null && this.basicAccount.size() >= 2) {

            // ボタン・スイッチ ON
            btnBasicAuthentication.setVisibility(View.VISIBLE);
            // basicAccount has both entries only when a non-empty Basic user ID was decrypted
            // above. The change listener is attached only afterwards, so setting this initial
            // state does not open the Basic dialog.
            switchBasicAuthentication.setChecked(true);

        } else {

            // ボタン・スイッチ OFF
            btnBasicAuthentication.setVisibility(View.INVISIBLE);
            switchBasicAuthentication.setChecked(false);
        }

        // スイッチ ON/OFF で ボタン Visibility 操作
        switchBasicAuthentication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on opens the credential dialog at once through callOnClick.
                // Turning it off clears basicAccount, so the next save stores null Basic
                // credentials.
                if(b) {

                    // ONの時ボタン押す
                    btnBasicAuthentication.callOnClick();

                    // ボタンON
                    btnBasicAuthentication.setVisibility(View.VISIBLE);
                } else {

                    // basicAccount 破棄
                    basicAccount.clear();

                    // ボタンOFF
                    btnBasicAuthentication.setVisibility(View.INVISIBLE);
                }
            }
        });

        // セーブボタン
        Button btnAccountSave = (Button) viewAccountEdit.findViewById(R.id.btnAccountSave);
        // Save only asks for confirmation; the actual save starts from the dialog's OK through the
        // shared listener.
        btnAccountSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // キーボード閉じる
                closeKeyboard();

                // ダイアログ生成
                Dialog saveDialog =new Dialog(AccountEditFragment.this.getActivity());
                saveDialog.showOkCancel(
                        AccountEditFragment.this.getString(R.string.dialog_title_save),
                        AccountEditFragment.this.getString(R.string.account_edit_btn_save),
                        AccountEditFragment.this.getString(R.string.dialog_ok),
                        AccountEditFragment.this.getString(R.string.dialog_cancel),
                        listener
                );
            }
        });

        // フォーカス外しとキーボード閉じる
        final LinearLayout llFormArea = (LinearLayout) viewAccountEdit.findViewById(R.id.llFormArea);
        // Taps on the form background close the soft keyboard and clear focus from the fields.
        llFormArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        // フォーカス外しとキーボード閉じる
        LinearLayout llWrapper = (LinearLayout) viewAccountEdit.findViewById(R.id.llWrapper);
        // Same handling for the outer wrapper, so a tap anywhere outside the fields dismisses the
        // keyboard.
        llWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        return viewAccountEdit;
    }

    /**
     * Hides the soft keyboard through each field's window token and then clears each field's
     * focus. Nothing happens once the fragment is detached from its activity.
     */
    private void closeKeyboard(){

        // 入力欄取得
        EditText et1 = (EditText) viewAccountEdit.findViewById(R.id.editServer);
        EditText et2 = (EditText) viewAccountEdit.findViewById(R.id.editUser);
        EditText et3 = (EditText) viewAccountEdit.findViewById(R.id.editPassword);

        // キーボードを閉じる管理オブジェクト
        if(getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(et1.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(et2.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(et3.getWindowToken(), 0);

            // フォーカス剥がす
            et1.clearFocus();
            et2.clearFocus();
            et3.clearFocus();
        }
    }

    /**
     * BasicAuthentication のダイアログ生成
     */
    private void basicAuthentication(){

        // Google Analytics Hit
        GoogleAnalytics.sendEvent("AccountEdit", "a_AccountEditBasic", "Android", getActivity());

        // ダイアログ生成
        LinearLayout layout = new LinearLayout(getActivity());
        // The dialog body is built in code: a label and an EditText for the user ID, then the same
        // pair for the password, stacked vertically.
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView userIDLabel = new TextView(getActivity());
        userIDLabel.setText(getString(R.string.account_edit_user));
        layout.addView(userIDLabel);
        final EditText userIDText = new EditText(getActivity());
        // Both fields are pre-filled from basicAccount, so reopening the dialog shows the last
        // values entered or loaded.
        String userID = (String) basicAccount.get("basic_user_id");
        userIDText.setText(userID);
        layout.addView(userIDText);
        TextView passwordLabel = new TextView(getActivity());
        passwordLabel.setText(getString(R.string.account_edit_password));
        layout.addView(passwordLabel);
        final EditText passwordText = new EditText(getActivity());
        final String password = (String) basicAccount.get("basic_password");
        passwordText.setText(password);
        layout.addView(passwordText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.account_basic_label));
        builder.setView(layout);
        // OK stores both texts in basicAccount, even empty ones, and an empty user ID later makes
        // the save store null credentials. Cancel leaves basicAccount as it was.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String userID = userIDText.getText().toString();
                String password = passwordText.getText().toString();
                if(userID != null && password != null){
                    basicAccount.put("basic_user_id", userID);
                    basicAccount.put("basic_password", password);
                }
            }
        };
        builder.setPositiveButton(getString(R.string.dialog_ok), listener);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);

        // Dialog 生成＆表示
        AlertDialog dialog = builder.create();
        // When no Basic user ID is known yet, the keyboard is requested as the dialog opens.
        if(userID == null || "".equals(userID)){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Touching outside the dialog dismisses it like Cancel, leaving basicAccount unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * アカウント削除 (登録を解除)
     *
     * @return 統括画面へ遷移させるための判定
     */
    public boolean deleteAccount(){
        // Removes editAccount through the model and then returns true, which the caller uses to
        // move to the overview screen.
        model.deleteAccount(this.editAccount);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only basicAccount is saved here, because the Basic credentials exist only in this map
        // and not in any view on the form.
        outState.putSerializable("basic_account", basicAccount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so a restored basicAccount replaces the one built from
        // editAccount.
        if(savedInstanceState != null) {

            // basicAccount だけ保持
            if(savedInstanceState.getSerializable("basic_account") != null) {
                basicAccount = (HashMap<String, Object>) savedInstanceState.getSerializable("basic_account");
            }
        }
    }
}
