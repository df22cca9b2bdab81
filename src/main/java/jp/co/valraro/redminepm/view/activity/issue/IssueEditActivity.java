/*
 * Hosts the issue form for both creating and updating an issue; here, the presence of an "issue"
 * extra only decides the title. Save hands off to the fragment's saveIssue, and this activity sets
 * no result and does not finish on save. Up and Back both go through checkCancel. checkCancel asks
 * for confirmation when the fragment reports unsaved edits, and otherwise finishes at once with
 * RESULT_CANCELED.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.IssueCommonFragment;
import jp.co.valraro.redminepm.view.fragment.issue.IssueEditFragment;

/**
 * チケット編集・新規作成Activity
 */
public class IssueEditActivity extends ActivityBase {

	/**
	 * The only menu item this screen adds. Up is handled through android.R.id.home.
	 */
	private static final int MENU_SAVE = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        
        // 選択されたチケットがある場合（更新）
        HashMap<String, Object> issue = (HashMap<String, Object>)getIntent().getSerializableExtra("issue");
        if (issue != null) {
        	// An update gets the edit title. Without the extra, the screen is in create mode.
        	actionBar.setTitle(getString(R.string.title_issue_detail_edit));
        } else {
            // 作成の場合
            actionBar.setTitle(getString(R.string.title_issue_create));
        }
        
        setContentView(R.layout.legacy_activity_issue_edit);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        MenuItem actionItem = menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, getString(R.string.btn_save));
        actionItem.setIcon(android.R.drawable.ic_menu_save);
        // Without WITH_TEXT, only the save icon shows in the bar.
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        
            // 保存ボタンクリック時
            case MENU_SAVE: {
            	// Works as long as the layout's fragment is an IssueCommonFragment. checkCancel
            	// additionally needs it to be an IssueEditFragment.
            	IssueCommonFragment fragment = (IssueCommonFragment)getFragmentManager().findFragmentById(R.id.fragment);
            	fragment.saveIssue();
                break;
            }
            
            case android.R.id.home:
            	// キャンセル処理
            	checkCancel();
                break;
            default:
                break;
        }
        
        return true;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is consumed. Other keys return false without reaching the default handling.
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the same check as Up, so unsaved edits are never dropped
			// without the prompt.
			checkCancel();
			result = true;
		}
		
		return result;
	}
    
    /**
     * キャンセル処理
     */
    private void checkCancel() {
    	IssueEditFragment fragment = (IssueEditFragment)getFragmentManager().findFragmentById(R.id.fragment);
    	// When edits are pending, the activity closes only from the OK listener. Any other way of
    	// leaving the dialog keeps the form open.
    	if (fragment.isEdit()) {
    		Dialog checkEditDialog = new Dialog(this);
    		checkEditDialog.showOkCancel(getString(R.string.dialog_title_edit_cancel),
    									 getString(R.string.wrn_msg_edit_data),
					                     getString(R.string.dialog_ok),
					                     getString(R.string.dialog_cancel),
					                     new DialogInterface.OnClickListener(){

								            @Override
								            public void onClick(DialogInterface dialog,int which) {
								            	dialog.dismiss();
									
								            	// OK Click
								            	setResult(RESULT_CANCELED);
								                finish();
								            }
						    });
    	} else {
    		// With no edits, the screen closes at once and the caller treats it as a cancel.
    		setResult(RESULT_CANCELED);
            finish();
    	}
    }
}
