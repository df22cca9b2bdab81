/*
 * Shows one issue in a fragment and tracks whether it was edited, so it can report that to the
 * caller. The title uses the "issue" map's id when that map is present, and otherwise the "id"
 * extra. Edit opens IssueEditActivity for a result, passing the fragment's current issue. On
 * success, the fragment reloads with the returned issue and isEdited is set; if the issue was
 * deleted, the screen closes with RESULT_OK. Leaving by Up or Back reports RESULT_OK only after an
 * edit, and RESULT_CANCELED otherwise.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.view.fragment.issue.IssueDetailFragment;

/**
 * チケット詳細Activity
 */
public class IssueDetailActivity extends ActivityBase {

	private static final int MENU_EDIT = 1;
    private static final int MENU_OPEN = 2;
	
	/**
	 * Used to recognize the edit screen's result in onActivityResult.
	 */
	private static final int REQUEST_CODE_ISSUE_EDIT = 1;
    
    // INTENT KEY
    public static final String INTENT_KEY_IS_DELETED = "is_deleted";
	
	/**
	 * Starts false and becomes true only after an edit that did not delete the issue. It stays
	 * true for the rest of this activity.
	 */
	private boolean isEdited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        // getIntExtra returns 0 when the extra is missing, so the value is not null at this point.
        // It becomes null only if an "issue" map lacks "id". With neither extra, the title is
        // "#0".
        Integer issueID = i.getIntExtra("id", 0);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> issue = (HashMap<String, Object>)i.getSerializableExtra("issue");
        if(issue != null) {
            issueID = (Integer)issue.get("id");
        }
        
        if (issueID != null) {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle("#" + issueID);
        }
        
        setContentView(R.layout.legacy_activity_issue_detail);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Web
        MenuItem actionItem = menu.add(Menu.NONE, MENU_OPEN, Menu.NONE, getString(R.string.btn_web));
        actionItem.setIcon(android.R.drawable.ic_menu_mapmode);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        // チケット編集
		CommonInfo commonInfo = CommonInfo.getInstance();
		// The edit item appears only when CommonInfo holds at least one tracker.
		if(commonInfo.getTrackers().size() > 0){
			actionItem = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, getString(R.string.btn_edit));
			actionItem.setIcon(android.R.drawable.ic_menu_edit);
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        
            // 編集ボタンクリック時
            case MENU_EDIT:
            {
            		Intent intent = new Intent(this, IssueEditActivity.class);
                	IssueDetailFragment fragment = (IssueDetailFragment)getFragmentManager().findFragmentById(R.id.fragment);
                    // The issue map travels as a Serializable extra. IssueEditActivity uses its
                    // presence to show its update title.
                    HashMap<String, Object> issue = fragment.getIssue();
                	intent.putExtra("issue", issue);
                    startActivityForResult(intent, REQUEST_CODE_ISSUE_EDIT);
            	
                break;
            }
            
            // Webボタンクリック時
        	case MENU_OPEN:
        	{
        		IssueDetailFragment fragment = (IssueDetailFragment)getFragmentManager().findFragmentById(R.id.fragment);
        		// Opening the web view is left entirely to the fragment.
        		fragment.openWebView();
        		break;
        	}
            
            case android.R.id.home:
                
            	// The result must be set before finish for the caller to receive it.
            	if (isEdited) {
            		// 編集した場合
            		setResult(RESULT_OK);
            	} else {
            		// 編集していない場合
            		setResult(RESULT_CANCELED);
            	}
            	
                this.finish();
                break;
            default:
                break;
        }
        
        return true;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets the same result that Up sets and then falls through to the default handling,
		// which leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdited) {
        		// 編集した場合
        		setResult(RESULT_OK);
        	} else {
        		// 編集していない場合
        		setResult(RESULT_CANCELED);
        	}
		}
		
		// 通常回路
		return super.onKeyDown(keyCode, event);
	}
    
    @SuppressWarnings("unchecked")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // チケット編集後
        if (requestCode == REQUEST_CODE_ISSUE_EDIT && resultCode == RESULT_OK) {
            // A RESULT_OK reply is expected to carry an intent. The flag defaults to false when
            // the extra is absent.
            boolean isDeleted = intent.getBooleanExtra("is_deleted", false);
            if (!isDeleted) {
                // The returned map replaces what the fragment shows, so the detail reflects the
                // saved edit without another lookup here.
                HashMap<String, Object> issue = (HashMap<String, Object>)intent.getSerializableExtra("issue");
                IssueDetailFragment fragment = (IssueDetailFragment)getFragmentManager().findFragmentById(R.id.fragment);
                fragment.reloadIssue(issue);
                isEdited = true;
            } else {
                // 削除されていた場合は詳細画面を閉じる
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
