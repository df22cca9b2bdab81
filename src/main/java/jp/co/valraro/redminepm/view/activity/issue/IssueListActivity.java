/*
 * Hosts the issue list fragment with search and new-issue actions. Both actions start child
 * activities for a result: the search settings screen and IssueEditActivity. Before launching the
 * editor, MENU_NEW calls resetProjectMasters(false). Every return from a child calls
 * resetProjectMasters(true), and a RESULT_OK from either child reloads the list through
 * refreshIssueList.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.fragment.issue.IssueListFragment;

/**
 * チケット一覧Activity
 */
public class IssueListActivity extends ActivityBase {

    /**
     * Menu item ids, separate from the request codes below.
     */
    private static final int MENU_SEARCH = 1;
    private static final int MENU_NEW = 2;
    
    /**
     * onActivityResult refreshes the list for either of these two codes.
     */
    private static final int REQUEST_CODE_ISSUE_SEARCH_SETUP = 1;
    private static final int REQUEST_CODE_ISSUE_NEW = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_issue_list));
        setContentView(R.layout.legacy_activity_issue_list);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // チケット検索
        MenuItem actionItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, getString(R.string.btn_search));
        actionItem.setIcon(android.R.drawable.ic_menu_search);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        // 新規チケット作成（ゲストユーザー以外のみ）
        IssueListFragment fragment = (IssueListFragment)getFragmentManager().findFragmentById(R.id.fragment);
        // The fragment already exists here, because onCreate's setContentView runs before the menu
        // is built.
        if (!fragment.isGuestUser()) {
            actionItem = menu.add(Menu.NONE, MENU_NEW, Menu.NONE, getString(R.string.btn_new));
            actionItem.setIcon(android.R.drawable.ic_menu_add);
            actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        IssueListFragment fragment = (IssueListFragment)getFragmentManager().findFragmentById(R.id.fragment);
        // Runs before the switch, so the loading view is removed for every item, including Up and
        // unknown ids.
        fragment.removeLoadingView();
        
        switch (item.getItemId()) {
        
            case MENU_SEARCH: {
            	Intent intent = new Intent(this, IssueSearchSetupActivity.class);
                // The list kind is passed as the enum constant's name.
                intent.putExtra("list_type", IssueModel.IssueListType.ISSUE_LIST.toString());
                startActivityForResult(intent, REQUEST_CODE_ISSUE_SEARCH_SETUP);
                break;
            }
            
            case MENU_NEW:
                // Called with false before the editor opens. onActivityResult always follows with
                // true, whatever the result.
                fragment.resetProjectMasters(false);
                // 新規チケット作成
                Intent intent = new Intent(this, IssueEditActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ISSUE_NEW);
                break;
                
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IssueListFragment fragment = (IssueListFragment)getFragmentManager().findFragmentById(R.id.fragment);
        // Placed before the result check, so the reset also happens when the child was cancelled.
        fragment.resetProjectMasters(true);

        if (resultCode != RESULT_OK) {
            return;
        }
        
        // For example, saving search settings returns RESULT_OK and reloads the list, while Up
        // from that screen returns RESULT_CANCELED and leaves the list as it is.
        if (requestCode == REQUEST_CODE_ISSUE_SEARCH_SETUP || requestCode == REQUEST_CODE_ISSUE_NEW) {
            // チケットリスト再表示
            fragment.refreshIssueList();
        }
    }
}
