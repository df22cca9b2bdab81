package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.network.ContextHelper;
import app.network.ContextHelperHolder;
import app.network.DatabaseHelper;
import app.ui.ids.ViewIds;
import java.util.List;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.AccountListActivity;
import jp.co.valraro.redminepm.activity.RootTabActivity;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.ProjectDAO;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.dto.TrackerDAO;
import jp.co.valraro.redminepm.dto.UserDAO;
import jp.co.valraro.redminepm.dto.UserDTO;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Accounts against the local Redmine (scripts/redmine): save with login and sync, login error, bad server, delete, reorder. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  static final String REDMINE = "http://127.0.0.1:3000";

  /** Creates the database as InitActivity does at start. */
  @Before
  public void createDatabase() {
    Context context = RuntimeEnvironment.getApplication();
    new DatabaseHelper(context, "redminepm-kotlin.db", 1, new ContextHelperHolder(new ContextHelper(context))).getWritableDatabase().close();
  }

  /** Fills the account form and presses save. */
  static AccountEditActivity save(String server, String login, String password) {
    AccountEditActivity form = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
    ((EditText) form.findViewById(ViewIds.accountEditServer)).setText(server);
    ((EditText) form.findViewById(ViewIds.accountEditLoginID)).setText(login);
    ((EditText) form.findViewById(ViewIds.accountEditPassword)).setText(password);
    shadowOf(form).clickMenuItem(R.id.accountEditSaveButton);
    return form;
  }

  static String adminApiKey() throws Exception {
    Request request = new Request.Builder().url(REDMINE + "/users/current.json")
        .header("Authorization", Credentials.basic("admin", "admin123")).build();
    try (Response response = new OkHttpClient().newCall(request).execute()) {
      return new JSONObject(response.body().string()).getJSONObject("user").getString("api_key");
    }
  }

  static AccountDTO account(String title, int sortOrder) {
    AccountDTO account = new AccountDTO(null, 1, title, REDMINE, "admin", "admin123", "key",
        null, null, null, false, null, null, null, jp.co.valraro.redminepm.common.ColorKeys.BASE, false, sortOrder);
    AccountDAO.INSTANCE.save(account);
    return account;
  }

  @Test
  public void savingTheAdminAccountStoresItsKeyAndTheSyncedMasterDataAndOpensTheTabs() throws Exception {
    AccountEditActivity form = save(REDMINE, "admin", "admin123");
    await(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    Intent next = shadowOf(form).getNextStartedActivity();
    assertNotNull("no screen opened; dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), next);
    assertEquals(RootTabActivity.class.getName(), next.getComponent().getClassName());

    AccountDTO current = AccountDAO.INSTANCE.getCurrent();
    assertEquals(adminApiKey(), current.getApiKey());
    ProjectDTO demo = null;
    for (ProjectDTO project : ProjectDAO.INSTANCE.get(current.getPkID(), true)) {
      if (project.getIdentifier().equals("demo")) {
        demo = project;
      }
    }
    assertNotNull("projects of account " + current.getPkID() + ": " + ProjectDAO.INSTANCE.get(current.getPkID(), true), demo);
    assertTrue(TrackerDAO.INSTANCE.get(current.getPkID(), demo.getProjectID()).size() >= 3);
    boolean jsmith = false;
    for (UserDTO user : UserDAO.INSTANCE.get(current.getPkID(), demo.getProjectID())) {
      jsmith |= "jsmith".equals(user.getLoginID());
    }
    assertTrue(jsmith);
  }

  @Test
  public void aWrongPasswordShowsTheLoginErrorAndStoresNothing() throws Exception {
    AccountEditActivity form = save(REDMINE, "admin", "wrong-password");
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("E001"));
    assertNull(shadowOf(form).getNextStartedActivity());
    assertTrue(AccountDAO.INSTANCE.get(null).isEmpty());
  }

  @Test
  public void aServerThatIsNoUrlIsRefused() {
    AccountEditActivity form = save("127.0.0.1:3000", "admin", "admin123");
    assertEquals(form.getString(R.string.ERROR_SERVER), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    assertTrue(AccountDAO.INSTANCE.get(null).isEmpty());
  }

  @Test
  public void deletingAndReorderingChangeTheDatabaseAsTheListShows() {
    account("first", 1);
    account("second", 2);
    AccountDAO.INSTANCE.setCurrent(account("third", 3));
    AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    // drag the first row onto the second: their sort orders swap, and the current account stays
    list.infinityList.getListHandler().onRangeChanged(0, 1);
    List<AccountDTO> stored = AccountDAO.INSTANCE.get(null);
    assertEquals("second", stored.get(0).getTitle());
    assertEquals("first", stored.get(1).getTitle());
    assertEquals("third", AccountDAO.INSTANCE.getCurrent().getTitle());

    // swipe the (re-read) first row away and confirm
    list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    list.infinityList.recyclerView.measure(0, 0);
    list.infinityList.recyclerView.layout(0, 0, 480, 800);
    list.infinityList.getListHandler().bindViewHolder(list.infinityList.recyclerView.findViewHolderForAdapterPosition(0), 4);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    stored = AccountDAO.INSTANCE.get(null);
    assertEquals(2, stored.size());
    assertEquals("first", stored.get(0).getTitle());
    assertEquals(2, list.infinityList.getAdapter().getItemCount());
  }
}
