/*
 * Shows the app's top-level screen as four action-bar tabs, each bound to one fragment that
 * onCreate creates once. Each tab carries an integer tag. When a tab is selected, its TabListener
 * reads that tag to set the action-bar title and puts its own fragment into the activity's content
 * area. When a tab is left, its listener removes that fragment. Each listener keeps its fragment
 * reference, so switching back to a tab shows the same fragment object again rather than a new
 * one.
 */
package jp.co.valraro.redminepm.view.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.sbstrm.appirater.Appirater;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.MyTaskFragment;
import jp.co.valraro.redminepm.view.fragment.issue.SearchContentsListFragment;
import jp.co.valraro.redminepm.view.fragment.project.ProjectListFragment;
import jp.co.valraro.redminepm.view.fragment.settings.SettingsFragment;

public class GlobalNavigationActivity extends ActivityBase {

    // Tab Tag
    private static final int TAG_TAB_ISSUE = 1;
    /**
     * setTag boxes these values to Integer, and onTabSelected compares with equals, which boxes
     * the constant too. The four values must stay distinct, or two tabs would get the same title.
     */
    private static final int TAG_TAB_MYTASK = 2;
    private static final int TAG_TAB_SEARCH = 3;
    private static final int TAG_TAB_SETUP = 4;

    /**
     * Kept as a field so the inner TabListener can change the title when a tab is selected.
     */
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Review popup
        Appirater.appLaunched(this);

        setContentView(R.layout.activity_global_navigation);

        // Tab
        actionBar = getActionBar();
        // Tabs appear in the action bar only in this navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        Fragment projectListFragment = new ProjectListFragment();
        Fragment myTaskFragment = new MyTaskFragment();
        Fragment searchFragment = new SearchContentsListFragment();
        Fragment settingsFragment = new SettingsFragment();

        ActionBar.Tab tabIssue = actionBar.newTab();
        ActionBar.Tab tabMytask = actionBar.newTab();
        ActionBar.Tab tabSearch = actionBar.newTab();
        ActionBar.Tab tabSetup = actionBar.newTab();

        // The tag is the only thing onTabSelected uses to choose the title; the fragment comes
        // from the listener.
        tabIssue.setTag(TAG_TAB_ISSUE);
        tabMytask.setTag(TAG_TAB_MYTASK);
        tabSearch.setTag(TAG_TAB_SEARCH);
        tabSetup.setTag(TAG_TAB_SETUP);

        // Adding the first tab to an empty action bar selects it, so this call already runs
        // onTabSelected and shows the project list.
        actionBar.addTab(tabIssue.setText(getString(R.string.tab_issue)).setTabListener(new TabListener(projectListFragment)));
        actionBar.addTab(tabMytask.setText(getString(R.string.tab_mytask)).setTabListener(new TabListener(myTaskFragment)));
        actionBar.addTab(tabSearch.setText(getString(R.string.tab_search)).setTabListener(new TabListener(searchFragment)));
        actionBar.addTab(tabSetup.setText(getString(R.string.tab_setup)).setTabListener(new TabListener(settingsFragment)));
    }

    /**
     * One instance per tab, holding the fragment that tab shows for the whole life of the
     * activity.
     */
    public class TabListener implements ActionBar.TabListener {
        private Fragment fragment;

        public TabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // A tag that matches none of the branches leaves the title unchanged, but the fragment
            // is still swapped in below.
            if(tab.getTag().equals(TAG_TAB_ISSUE)) {
                actionBar.setTitle(getString(R.string.title_project_list));
            } else if(tab.getTag().equals(TAG_TAB_MYTASK)) {
                actionBar.setTitle(getString(R.string.title_mytask));
            } else if(tab.getTag().equals(TAG_TAB_SEARCH)) {
                actionBar.setTitle(getString(R.string.title_search_main));
            } else if(tab.getTag().equals(TAG_TAB_SETUP)) {
                actionBar.setTitle(getString(R.string.title_setup));
            }

            // Only one fragment stays in the container because replace removes any other one,
            // including one restored from saved state.
            fragmentTransaction.replace(android.R.id.content, fragment, null);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Runs in the same transaction as the next tab's replace, so the leaving fragment is
            // taken out before the new one is shown.
            fragmentTransaction.remove(fragment);
        }

        /**
         * Tapping the tab that is already selected does nothing, so its fragment is neither
         * reloaded nor reset.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }
    }

}
