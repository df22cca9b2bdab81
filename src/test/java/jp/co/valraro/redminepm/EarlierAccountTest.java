package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.EarlierApp.awaitLong;
import static jp.co.valraro.redminepm.EarlierApp.leaveWhileWaiting;
import static jp.co.valraro.redminepm.EarlierApp.ruby;
import static jp.co.valraro.redminepm.EarlierApp.save;
import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountEditActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountListActivity;
import jp.co.valraro.redminepm.view.activity.settings.ContactActivity;
import jp.co.valraro.redminepm.view.activity.settings.MasterDataSetupActivity;
import jp.co.valraro.redminepm.view.activity.settings.OptionSettingsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The earlier version's accounts, project list and settings, against the local Redmine. */
@RunWith(RobolectricTestRunner.class)
public class EarlierAccountTest {
  /**
   * Editor returned by save, kept so that tabs and the tests share the last one.
   */
  private Activity form;

  /** Each test has a new app folder; the database helper is a singleton that outlives it. */
  @Before
  public void freshDatabase() {
    DatabaseManager.getInstance().setHelper(null);
  }

  /** Saves the admin account and opens the tabs it leads to. */
  private ActivityController<GlobalNavigationActivity> tabs() throws Exception {
    form = save("admin", "admin123");
    // The intent that save started is taken off the queue here, so a test that uses tabs cannot
    // read it again.
    return Robolectric.buildActivity(GlobalNavigationActivity.class, shadowOf(form).getNextStartedActivity()).setup();
  }

  /**
   * Every row of the table, each as a column-to-value map.
   */
  private static ArrayList<HashMap<String, Object>> rows(String table) {
    return DatabaseManager.getInstance().selectAllRecords(table);
  }

  private static List<String> projectNames(GlobalNavigationActivity tabs) {
    ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.listProject)).getRefreshableView();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object row = list.getAdapter().getItem(i);
      // Only map items are read for a name; any other item is skipped.
      if (row instanceof HashMap) {
        names.add((String) ((HashMap<?, ?>) row).get("name"));
      }
    }
    return names;
  }

  @Test
  public void savingTheAdminAccountFillsTheOldTablesAndOpensTheTabs() throws Exception {
    form = save("admin", "admin123");
    Intent opened = shadowOf(form).getNextStartedActivity();
    assertEquals(GlobalNavigationActivity.class.getName(), opened.getComponent().getClassName());
    // The save starts the tabs, then finishes the form, on its background thread.
    await(form::isFinishing);
    assertTrue(form.isFinishing());

    HashMap<String, Object> account = rows("account").get(0);
    assertEquals("admin", account.get("account"));
    // A Redmine API key is 40 characters long, so the length shows that a key was fetched and not
    // left empty.
    assertEquals(40, ((String) account.get("api_key")).length());
    // A version such as 4.2.3 passes: digits, a dot, digits, then anything.
    assertTrue(String.valueOf(account.get("redmine_version")).matches("\\d+\\.\\d+.*"));
    for (String table : new String[] {"user", "tracker", "issue_status", "priority", "time_entry_activity"}) {
      // Each master table got rows on save, and its first row points back at the saved account's
      // id.
      assertFalse(table, rows(table).isEmpty());
      assertEquals(table, account.get("id"), rows(table).get(0).get("account_id"));
    }
    assertEquals(account.get("id"), rows("redmine_info").get(0).get("current_account_id"));

    // With an account stored, the account list forwards straight to the tabs instead of to the
    // editor it opened on the empty start.
    AccountListActivity again = Robolectric.buildActivity(AccountListActivity.class).create().get();
    assertEquals(GlobalNavigationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  /** Opens the stored account in its editor, as a row of the account list does, changes it and saves it; returns the stored row. */
  private static HashMap<String, Object> saveEdited(java.util.function.Consumer<Activity> change) throws Exception {
    Intent edit = new Intent().putExtra("account", rows("account").get(0));
    Activity editor = Robolectric.buildActivity(AccountEditActivity.class, edit).setup().get();
    change.accept(editor);
    // Lets anything the change posted to the main thread run before the save button reads the
    // form.
    shadowOf(Looper.getMainLooper()).idle();
    editor.findViewById(R.id.btnAccountSave).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The editor starts a screen once the save has gone through, so a pending intent marks that
    // the save is done.
    awaitLong(() -> shadowOf(editor).peekNextStartedActivity() != null);
    // Takes that intent off the queue, so a later peek finds only screens started after it.
    shadowOf(editor).getNextStartedActivity();
    return rows("account").get(0);
  }

  @Test
  public void turningBasicAuthenticationOffSavesTheAccountWithoutIt() throws Exception {
    // Stores the account and discards the tabs intent its save started.
    shadowOf(save("admin", "admin123")).getNextStartedActivity();
    HashMap<String, Object> basic = saveEdited(editor -> {
      ((Switch) editor.findViewById(R.id.switchBasic)).setChecked(true);
      // Turning the switch on opens a dialog that asks for the Basic credentials; children 1 and 3
      // of its view are the two text fields.
      AlertDialog credentials = ShadowAlertDialog.getLatestAlertDialog();
      ViewGroup fields = (ViewGroup) shadowOf(credentials).getView();
      ((EditText) fields.getChildAt(1)).setText("admin");
      ((EditText) fields.getChildAt(3)).setText("admin123");
      credentials.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    });
    // The Basic user is stored encrypted, so the row is read back through the model's decrypt.
    assertEquals("admin", new jp.co.valraro.redminepm.model.AccountModel().decrypt(basic.get("basic_user_id")));

    HashMap<String, Object> plain = saveEdited(editor -> ((Switch) editor.findViewById(R.id.switchBasic)).setChecked(false));
    // Switching Basic off clears both stored columns instead of keeping the old values.
    assertNull(plain.get("basic_user_id"));
    assertNull(plain.get("basic_password"));
    // Reopening the editor from that row shows the switch off, so the null columns are read as no
    // Basic authentication.
    Activity reopened = Robolectric.buildActivity(AccountEditActivity.class, new Intent().putExtra("account", plain)).setup().get();
    assertFalse(((Switch) reopened.findViewById(R.id.switchBasic)).isChecked());
  }

  @Test
  public void aWrongPasswordStoresNothingAndShowsTheError() throws Exception {
    form = save("admin", "wrong-password");
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(form.getString(R.string.dialog_title_error), shadowOf(error).getTitle().toString());
    assertTrue(shadowOf(error).getMessage().toString().contains("Invalid user or password"));
    // No account row was written for the failed login.
    assertEquals(0, DatabaseManager.getInstance().selectCount("account"));
    // The form stays where it is: no tabs were started.
    assertEquals(null, shadowOf(form).getNextStartedActivity());
  }

  @Test
  public void theProjectListHidesTheClosedProjectUntilTheOptionIsOn() throws Exception {
    ActivityController<GlobalNavigationActivity> tabs = tabs();
    // Waits for the project list to load from the server before checking what it hides.
    await(() -> projectNames(tabs.get()).contains("Demo project"));
    assertTrue(projectNames(tabs.get()).contains("Demo project"));
    assertFalse(projectNames(tabs.get()).contains("Closed project"));

    tabs.pause().stop();
    ActivityController<OptionSettingsActivity> options = Robolectric.buildActivity(OptionSettingsActivity.class).setup();
    options.get().findViewById(R.id.switchViewClosedProjects).performClick();
    options.pause().stop().destroy();
    // Bringing the tabs back must show the option's effect without a new save.
    tabs.restart().resume();
    await(() -> projectNames(tabs.get()).contains("Closed project"));
    assertTrue(projectNames(tabs.get()).contains("Closed project"));

    // Turning the device rebuilds the tabs with the one project list.
    tabs.recreate();
    await(() -> projectNames(tabs.get()).contains("Closed project"));
    // A count above one would mean the rebuilt tabs hold a second copy of the list fragment.
    assertEquals(1, tabs.get().getFragmentManager().getFragments().size());
  }

  @Test
  public void masterDataResyncPicksUpATrackerAddedOnTheServer() throws Exception {
    tabs();
    // The time in the name keeps each run's tracker distinct on the shared server, and lets the
    // check below find it.
    String name = "Earlier tracker " + System.currentTimeMillis();
    // Creates the tracker and adds it to demo, so the sync has a new tracker to fetch.
    ruby("t = Tracker.create!(name: '" + name + "', default_status: IssueStatus.first); p.trackers << t");

    MasterDataSetupActivity setup = Robolectric.buildActivity(MasterDataSetupActivity.class).setup().get();
    setup.findViewById(R.id.btnMstDataSync).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The sync ends by finishing the setup screen and starting it again, which the next two checks
    // confirm.
    awaitLong(setup::isFinishing);
    assertTrue(setup.isFinishing());
    assertEquals(MasterDataSetupActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    // Some stored tracker row carries the new name, so the sync wrote it to the local table.
    assertTrue(rows("tracker").stream().anyMatch(tracker -> name.equals(tracker.get("name"))));
  }

  @Test
  public void aSyncThatFailsAfterTheScreenWasLeftEndsQuietly() throws Exception {
    tabs();
    // The sync is started against a server that never answers and the screen is destroyed; the
    // test passes once the progress dialog closes after the request fails.
    leaveWhileWaiting(() -> Robolectric.buildActivity(MasterDataSetupActivity.class).setup(), setup -> {
      setup.findViewById(R.id.btnMstDataSync).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    });
  }

  @Test
  public void anEmptyContactTextIsRefused() throws Exception {
    tabs();
    ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
    contact.findViewById(R.id.textCategory).performClick();
    // Choosing the first category leaves the empty text as the only missing input.
    ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    contact.findViewById(R.id.btnSend).performClick();
    AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(contact.getString(R.string.dialog_title_error), shadowOf(refused).getTitle().toString());
    // Both the title and the message must be the app's own strings for an empty contact text.
    assertEquals(contact.getString(R.string.contact_err_contents), shadowOf(refused).getMessage().toString());
  }
}
