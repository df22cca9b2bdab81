/*
 * Robolectric tests that drive the account screens against a running Redmine at REDMINE. Each test
 * first creates the database schema, then either submits the edit form through save or inserts
 * rows directly with account. It then checks both what the screens show and what AccountDAO
 * stores. The sync test compares the stored API key with one fetched straight from the server over
 * HTTP. The list tests reorder and delete rows either by calling the list handler directly or with
 * synthetic touch gestures from finger.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.network.ContextHelper;
import app.network.ContextHelperHolder;
import app.network.DatabaseHelper;
import app.ui.ids.ViewIds;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
  /**
   * The server must be running and reachable for the save tests; the bad-server test uses the same
   * host without its scheme.
   */
  static final String REDMINE = "http://127.0.0.1:3000";

  /** Creates the database as InitActivity does at start. */
  @Before
  public void createDatabase() {
    Context context = RuntimeEnvironment.getApplication();
    // Opening the database for writing creates its tables; it is closed at once because only the
    // schema is needed, and the empty-list assertions expect each test to start with no accounts.
    new DatabaseHelper(context, "redminepm-kotlin.db", 1, new ContextHelperHolder(new ContextHelper(context))).getWritableDatabase().close();
  }

  /** Fills the account form and presses save. */
  static AccountEditActivity save(String server, String login, String password) {
    // setup() takes the activity through create, start and resume, so its views exist before the
    // fields are filled.
    AccountEditActivity form = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
    ((EditText) form.findViewById(ViewIds.accountEditServer)).setText(server);
    ((EditText) form.findViewById(ViewIds.accountEditLoginID)).setText(login);
    ((EditText) form.findViewById(ViewIds.accountEditPassword)).setText(password);
    // A malformed server is rejected before this returns (the no-URL test reads its dialog without
    // waiting); a login result arrives later, which is why callers await it.
    shadowOf(form).clickMenuItem(R.id.accountEditSaveButton);
    return form;
  }

  /**
   * Gets the admin's API key directly from Redmine with HTTP basic auth, independently of the app,
   * so the key the app stored can be compared with it.
   */
  static String adminApiKey() throws Exception {
    Request request = new Request.Builder().url(REDMINE + "/users/current.json")
        .header("Authorization", Credentials.basic("admin", "admin123")).build();
    // try-with-resources closes the response, and so its body, once the key has been read.
    try (Response response = new OkHttpClient().newCall(request).execute()) {
      return new JSONObject(response.body().string()).getJSONObject("user").getString("api_key");
    }
  }

  /**
   * Stores an account directly through AccountDAO, with no form and no login; only the title and
   * sort order vary, and the tests expect AccountDAO.get(null) to return accounts in sort order.
   */
  static AccountDTO account(String title, int sortOrder) {
    AccountDTO account = new AccountDTO(null, 1, title, REDMINE, "admin", "admin123", "key",
        null, null, null, false, null, null, null, jp.co.valraro.redminepm.common.ColorKeys.BASE, false, sortOrder);
    AccountDAO.INSTANCE.save(account);
    return account;
  }

  /** A finger on the view: down at (x0, y0), held, moved in 12 steps to (x1, y1), then up. */
  private static void finger(View view, float x0, float y0, float x1, float y1, long holdMillis) {
    long down = SystemClock.uptimeMillis();
    // Every event carries the same down time as its gesture start, so the view treats them all as
    // one gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
    // Holding past the long-press timeout before moving starts a drag; the swipe below passes a
    // hold of 0 instead.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
    // Twelve moves 16 ms apart each cover a twelfth of the distance; for example, from y0=50 to
    // y1=250 they land at 66.7, 83.3 and so on up to 250.
    for (int i = 1; i <= 12; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 12, y0 + (y1 - y0) * i / 12, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    // Idling for a second lets posted callbacks and animations after the release run before the
    // frame is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // A screen draws a frame after the finger lifts; ItemTouchHelper clears its finished drop there.
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void savingTheAdminAccountStoresItsKeyAndTheSyncedMasterDataAndOpensTheTabs() throws Exception {
    AccountEditActivity form = save(REDMINE, "admin", "admin123");
    // Waiting for either outcome means a failed login also ends the wait, and its dialog text then
    // shows up in the next assertion's message.
    await(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    Intent next = shadowOf(form).getNextStartedActivity();
    assertNotNull("no screen opened; dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), next);
    assertEquals(RootTabActivity.class.getName(), next.getComponent().getClassName());

    AccountDTO current = AccountDAO.INSTANCE.getCurrent();
    assertEquals(adminApiKey(), current.getApiKey());
    ProjectDTO demo = null;
    // Searches the account's synced projects for the one whose identifier is demo; if none is
    // found, the failure message lists them all.
    for (ProjectDTO project : ProjectDAO.INSTANCE.get(current.getPkID(), true)) {
      if (project.getIdentifier().equals("demo")) {
        demo = project;
      }
    }
    assertNotNull("projects of account " + current.getPkID() + ": " + ProjectDAO.INSTANCE.get(current.getPkID(), true), demo);
    // The server must hold at least three trackers and the user jsmith for the demo project, and
    // both must have been synced.
    assertTrue(TrackerDAO.INSTANCE.get(current.getPkID(), demo.getProjectID()).size() >= 3);
    boolean jsmith = false;
    for (UserDTO user : UserDAO.INSTANCE.get(current.getPkID(), demo.getProjectID())) {
      jsmith |= "jsmith".equals(user.getLoginID());
    }
    assertTrue(jsmith);
  }

  @Test
  public void aWrongPasswordShowsTheLoginErrorAndStoresNothing() throws Exception {
    // A rejected login must show an error whose message starts with E001, open no screen and store
    // nothing.
    AccountEditActivity form = save(REDMINE, "admin", "wrong-password");
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("E001"));
    assertNull(shadowOf(form).getNextStartedActivity());
    // get(null) is used throughout as the list of every stored account.
    assertTrue(AccountDAO.INSTANCE.get(null).isEmpty());
  }

  @Test
  public void aServerThatIsNoUrlIsRefused() {
    // Without a scheme the server is not a URL, and the dialog is already showing when save
    // returns, so no await is needed.
    AccountEditActivity form = save("127.0.0.1:3000", "admin", "admin123");
    assertEquals(form.getString(R.string.ERROR_SERVER), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    assertTrue(AccountDAO.INSTANCE.get(null).isEmpty());
  }

  @Test
  public void deletingAndReorderingChangeTheDatabaseAsTheListShows() {
    account("first", 1);
    account("second", 2);
    // The third account is made current so the test can check that reordering the other two leaves
    // it current.
    AccountDAO.INSTANCE.setCurrent(account("third", 3));
    AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    // drag the first row onto the second: their sort orders swap, and the current account stays
    list.infinityList.getListHandler().onRangeChanged(0, 1);
    // The order is read back from the database, not from the screen.
    List<AccountDTO> stored = AccountDAO.INSTANCE.get(null);
    assertEquals("second", stored.get(0).getTitle());
    assertEquals("first", stored.get(1).getTitle());
    assertEquals("third", AccountDAO.INSTANCE.getCurrent().getTitle());

    // swipe the (re-read) first row away and confirm
    list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    // Measuring and laying the list out at 480 by 800 creates its row views; without this,
    // findViewHolderForAdapterPosition(0) would have no holder to pass.
    list.infinityList.recyclerView.measure(0, 0);
    list.infinityList.recyclerView.layout(0, 0, 480, 800);
    // Calls the handler with the first row's holder and 4, which opens the delete confirmation
    // that the next line accepts.
    list.infinityList.getListHandler().bindViewHolder(list.infinityList.recyclerView.findViewHolderForAdapterPosition(0), 4);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    stored = AccountDAO.INSTANCE.get(null);
    // Deleting the top row, which shows second, leaves two accounts with first on top, and the
    // adapter drops to two rows as well.
    assertEquals(2, stored.size());
    assertEquals("first", stored.get(0).getTitle());
    assertEquals(2, list.infinityList.getAdapter().getItemCount());
  }

  @Test
  public void aDragOverTwoRowsSavesTheOrderShownAndASwipeThenDeletesTheAccountOnItsRow() {
    account("first", 1);
    account("second", 2);
    account("third", 3);
    RecyclerView rows = Robolectric.buildActivity(AccountListActivity.class).setup().get().infinityList.recyclerView;
    // Idling runs the pending layout so the three row views exist before their positions are read.
    shadowOf(Looper.getMainLooper()).idle();
    View first = rows.getChildAt(0);
    View third = rows.getChildAt(2);
    float x = rows.getWidth() / 2f;
    // Long-presses the first row's centre and drags it to five sixths of the way down the third
    // row, so it ends below third: the expected order is second, third, first.
    finger(rows, x, first.getHeight() / 2f, x, third.getTop() + third.getHeight() * 5 / 6f, ViewConfiguration.getLongPressTimeout() + 100);
    List<String> shown = new ArrayList<>();
    List<String> stored = new ArrayList<>();
    // Each position's title on screen is paired with the stored account at the same index, so the
    // saved order must match the displayed one.
    for (int i = 0; i < 3; i++) {
      shown.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.multiTitleClickableItemTitle)).getText().toString());
      stored.add(AccountDAO.INSTANCE.get(null).get(i).getTitle());
    }
    assertEquals(Arrays.asList("second", "third", "first"), shown);
    assertEquals(shown, stored);

    // swipe the top row, which shows "second", to the left and confirm
    View top = rows.findViewHolderForAdapterPosition(0).itemView;
    // A hold of 0 makes this a swipe, from 10 px inside the right edge to x=10, along the middle
    // of the top row.
    finger(rows, rows.getWidth() - 10, top.getTop() + top.getHeight() / 2f, 10, top.getTop() + top.getHeight() / 2f, 0);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Only the account on the swiped row is deleted; third and first keep their relative order.
    List<AccountDTO> left = AccountDAO.INSTANCE.get(null);
    assertEquals(2, left.size());
    assertEquals("third", left.get(0).getTitle());
    assertEquals("first", left.get(1).getTitle());
  }
}
