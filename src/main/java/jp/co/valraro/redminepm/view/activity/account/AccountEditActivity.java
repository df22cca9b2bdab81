/*
 * Shows the account edit screen, whose form lives in a fragment that the layout places, and builds
 * the action-bar menu around it. Two intent extras shape the menu: "noAccount" keeps the Up arrow
 * off, and an "account" map, present only when an existing account is edited, adds a delete item.
 * Help sends an analytics event and then opens the FAQ screen. Delete asks for confirmation first,
 * then calls the fragment's deleteAccount, and closes the screen only if that call returns true.
 */
package jp.co.valraro.redminepm.view.activity.account;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.activity.settings.FAQActivity;
import jp.co.valraro.redminepm.view.fragment.account.AccountEditFragment;

/**
 * アカウント編集・保存Activity
 */
public class AccountEditActivity extends ActivityBase {

	/**
	 * Menu item ids only need to differ from each other and from android.R.id.home, which
	 * onOptionsItemSelected also handles.
	 */
	private static final int MENU_HELP = 1;
    private static final int MENU_DELETE = 2;
    
    /**
     * Set in onCreate and read in onCreateOptionsMenu, which the framework calls after onCreate.
     */
    private boolean isNoAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_account_edit));
        
        // キーボードを表示させない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // The layout creates the AccountEditFragment that the delete step later looks up by
        // R.id.fragment.
        setContentView(R.layout.legacy_activity_account_edit);
        
        // アカウントがない場合（バックボタン不要）
        isNoAccount = getIntent().getBooleanExtra("noAccount", false);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	// When there is no account yet, the Up arrow stays hidden, so Up offers no way to leave
    	// this screen.
    	if (!isNoAccount) {
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
        
    	// ヘルプ
        MenuItem actionItem = menu.add(Menu.NONE, MENU_HELP, Menu.NONE, getString(R.string.btn_help));
        actionItem.setIcon(android.R.drawable.ic_menu_help);
        // ALWAYS together with WITH_TEXT keeps Help in the bar and shows its label next to the
        // icon when there is room.
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        // 削除
        HashMap<String, Object> account = (HashMap<String, Object>)getIntent().getSerializableExtra("account");
        if (account != null) {
            // 選択されたアカウントがある場合のみ、削除メニューを表示（新規追加の場合は非表示）
            actionItem = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getString(R.string.btn_delete));
            actionItem.setIcon(android.R.drawable.ic_menu_delete);
            actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Every branch falls through to return true, so every item counts as handled, including
    	// ids this switch does not know.
    	switch (item.getItemId()) {
    	
    		case MENU_HELP:
    			// Analytics 送信
    	        GoogleAnalytics.sendEvent("AccountEdit", "a_AccountEditFAQ", "Android", this);
    			Intent intent = new Intent(this, FAQActivity.class);                
                startActivity(intent);
    			break;
    			
    		case MENU_DELETE:
    			// 削除処理
    			Dialog saveDialog = new Dialog(this);
                // The listener holds the delete step. If deleteAccount returns false, the screen
                // stays open with the form as it was.
                saveDialog.showOkCancel(getString(R.string.dialog_title_delete),
                                        getString(R.string.dialog_confirm_delete_msg),
                                        getString(R.string.dialog_ok),
                                        getString(R.string.dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // 確定押下時の処理
                                                AccountEditFragment fragment = (AccountEditFragment)getFragmentManager().findFragmentById(R.id.fragment);
                                                // The cast assumes the layout's R.id.fragment is an
                                                // AccountEditFragment.
                                                boolean result = fragment.deleteAccount();
                                                if (result) {
                                                    finish();
                                                }
                                            }
                                        });
    			break;
    			
    		// Up simply closes the screen without setting a result.
    		case android.R.id.home:
                this.finish();
                break;
            default:
                break;
    	}
    	
    	return true;
    }
}
