/*
 * Each test starts with an admin account saved through the account form, and builds the tabs
 * activity from the intent that form started. The tests drive the bottom navigation and read which
 * fragment fills the tab frame. The project-list test leaves the tabs, flips the closed-project
 * switch in the settings activity, then returns and waits for the list to change. The sync test
 * adds a tracker on the server through a script, runs the sync from the settings tab, and looks
 * for the tracker in the stored tracker data.
 */
package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.issue.list.IssueListFragment;
import app.issue.list.ProjectListFragment;
import app.issue.list.SearchMenuFragment;
import app.issue.list.SettingsFragment;
import app.ui.ids.ViewIds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.List;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.IssueListActivity;
import jp.co.valraro.redminepm.activity.ProjectSettingsActivity;
import jp.co.valraro.redminepm.activity.RootTabActivity;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.IProjectListItem;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.dto.TrackerDAO;
import jp.co.valraro.redminepm.dto.TrackerDTO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the project list and its settings, and the master-data sync, against the local Redmine. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
  /**
   * Built anew before each test; every helper reads the current activity from it.
   */
  private ActivityController<RootTabActivity> tabs;

  /** Saves the admin account through the account form, as a new user does, and opens the tabs. */
  @Before
  public void saveAccountAndOpenTabs() throws Exception {
    new AccountTest().createDatabase();
    AccountEditActivity form = AccountTest.save(AccountTest.REDMINE, "admin", "admin123");
    // The form starts the next activity only after its save completes, so this wait is needed or
    // getNextStartedActivity below would return null.
    await(() -> shadowOf(form).peekNextStartedActivity() != null);
    tabs = Robolectric.buildActivity(RootTabActivity.class, shadowOf(form).getNextStartedActivity()).setup();
  }

  /**
   * Idling the main looper first applies the fragment transaction a tab change committed; without
   * it the lookup could still return the previous tab's fragment.
   */
  private Fragment shown() {
    shadowOf(Looper.getMainLooper()).idle();
    return tabs.get().getSupportFragmentManager().findFragmentById(ViewIds.tabFrame);
  }

  /**
   * Selecting the item runs the navigation listener as a tap does, but the swap only shows once
   * shown() idles the looper.
   */
  private void select(int tab) {
    ((BottomNavigationView) tabs.get().findViewById(ViewIds.tabItems)).setSelectedItemId(tab);
  }

  /**
   * Rebuilt on each call because await polls it while the list loads, so a cached copy would never
   * change.
   */
  private static List<String> names(ProjectListFragment list) {
    List<String> names = new ArrayList<>();
    for (IProjectListItem item : list.items) {
      names.add(item.getName());
    }
    return names;
  }

  @Test
  public void eachTabShowsItsFragment() {
    assertTrue(shown() instanceof ProjectListFragment);
    // The project tab may carry no arguments at all, and that counts as not the wiki list.
    assertFalse(shown().getArguments() != null && shown().getArguments().getBoolean("isWiki"));
    select(R.id.tabsMyTask);
    assertTrue(shown() instanceof IssueListFragment);
    assertTrue(shown().getArguments().getBoolean("onlyMine"));
    select(R.id.tabsSearch);
    assertTrue(shown() instanceof SearchMenuFragment);
    select(R.id.tabsWiki);
    assertTrue(shown() instanceof ProjectListFragment);
    assertTrue(shown().getArguments().getBoolean("isWiki"));
    select(R.id.tabsSetup);
    assertTrue(shown() instanceof SettingsFragment);
  }

  @Test
  public void theProjectListHidesTheClosedProjectUntilTheSwitchIsOnAndOpensTheIssueList() throws Exception {
    ProjectListFragment list = (ProjectListFragment) shown();
    await(() -> names(list).contains("Demo project"));
    assertFalse(names(list).contains("Closed project"));

    // The tabs go through pause, stop, restart and resume as when another screen covers them, so
    // the list sees the new setting when it comes back.
    tabs.pause().stop();
    ActivityController<ProjectSettingsActivity> settings = Robolectric.buildActivity(ProjectSettingsActivity.class).setup();
    settings.get().findViewById(ViewIds.projectSettingsShowEndSwitch).performClick();
    // The click has already written the flag to the current account before the tabs return.
    assertTrue(AccountDAO.INSTANCE.getCurrent().getShowEndProject());
    settings.pause().stop().destroy();
    tabs.restart().resume();
    await(() -> names(list).contains("Closed project"));
    assertTrue(names(list).contains("Demo project"));

    int demo = names(list).indexOf("Demo project");
    jp.co.valraro.redminepm.view.RefreshableInfinityListView<IProjectListItem> listView =
        list.getView().findViewWithTag("RefreshableInfinityListView");
    // Binding the demo row through the list handler does what tapping it does, and starts the
    // issue list with the project as a serializable extra.
    listView.getListHandler().bindItem(list.items.get(demo), demo);
    Intent opened = shadowOf(tabs.get()).getNextStartedActivity();
    assertEquals(IssueListActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("demo", ((ProjectDTO) opened.getSerializableExtra("project")).getIdentifier());
  }

  @Test
  public void theMasterDataSyncPicksUpATrackerAddedOnTheServer() throws Exception {
    // The timestamp keeps the name unique, so a tracker left by an earlier run cannot satisfy the
    // check.
    String name = "Tracker " + System.currentTimeMillis();
    Process runner = new ProcessBuilder("scripts/redmine", "runner",
        "t = Tracker.create!(name: '" + name + "', default_status: IssueStatus.first); Project.find_by(identifier: 'demo').trackers << t")
        .inheritIO().start();
    // The script's output is shown through inheritIO, and only exit code 0 lets the test go on.
    assertEquals(0, runner.waitFor());

    select(R.id.tabsSetup);
    shown().getView().findViewById(ViewIds.settingsSyncMaster).performClick();
    // The sync asks for confirmation first, and its positive button starts the work that ends with
    // the completion toast.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    String done = tabs.get().getString(R.string.INFO_COMPLETE);
    await(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertEquals(done, ShadowToast.getTextOfLatestToast());

    AccountDTO account = AccountDAO.INSTANCE.getCurrent();
    boolean found = false;
    for (ProjectDTO project : jp.co.valraro.redminepm.dto.ProjectDAO.INSTANCE.get(account.getPkID(), true)) {
      if (project.getIdentifier().equals("demo")) {
        for (TrackerDTO tracker : TrackerDAO.INSTANCE.get(account.getPkID(), project.getProjectID())) {
          // The OR keeps found true once any of the demo project's trackers has the new name.
          found |= tracker.getName().equals(name);
        }
      }
    }
    assertTrue(found);
  }
}
