/*
 * Search settings screen whose fields live in IssueSearchSetupFragment. Any menu selection ends
 * the activity. Save stores the settings through the fragment and returns RESULT_OK, Up returns
 * RESULT_CANCELED, and any other item finishes with whatever result was set before, which is
 * RESULT_CANCELED if none was.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.IssueSearchSetupFragment;

/**
 * チケット検索設定Activity
 */
public class IssueSearchSetupActivity extends ActivityBase {

    private static final int MENU_SAVE = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_search_setup));
        
        setContentView(R.layout.activity_issue_search_setup);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        MenuItem actionItem = menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, getString(R.string.btn_save));
        actionItem.setIcon(android.R.drawable.ic_menu_save);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        
            // 保存ボタンクリック時
            case MENU_SAVE: {
                IssueSearchSetupFragment fragment = (IssueSearchSetupFragment)getFragmentManager().findFragmentById(R.id.fragment);
                fragment.saveIssueSearchSetup();
                // Set only after saving returns, so IssueListActivity refreshes on a result that
                // follows the save.
                setResult(RESULT_OK);
                break;
            }
            
            case android.R.id.home:
                // Up discards changes; nothing is saved on this path.
                setResult(RESULT_CANCELED);
                break;
            default:
                break;
        }
        
        // Lies outside the switch, so every menu item closes the screen, and Back uses the default
        // cancel result.
        finish();
        return true;
    }
}
