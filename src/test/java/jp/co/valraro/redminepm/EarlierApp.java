package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.view.activity.account.AccountEditActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountListActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the earlier version's tests share: the account save from its start, the screens it opens, Ruby in the local Redmine. */
final class EarlierApp {
  private EarlierApp() {
  }

  /** Runs Ruby in the local Redmine as admin with the project demo (p) and returns what it printed. */
  static String ruby(String code) throws Exception {
    Process runner = new ProcessBuilder("scripts/redmine", "runner",
        "User.current = admin = User.find_by_login('admin'); p = Project.find_by_identifier('demo'); " + code).start();
    StringBuilder out = new StringBuilder();
    try (BufferedReader lines = new BufferedReader(new InputStreamReader(runner.getInputStream()))) {
      for (String line; (line = lines.readLine()) != null; ) {
        out.append(line).append('\n');
      }
    }
    assertEquals(0, runner.waitFor());
    return out.toString().trim();
  }

  /** As StartTest.await, for the account save and the sync, which ask the server for a page per project and user (60 s at most). */
  static void awaitLong(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 6 && !condition.getAsBoolean(); i++) {
      await(condition);
    }
  }

  /** Opens the account editor from the start, as on a fresh database, and saves the account typed into it; returns the editor once it opened the tabs or showed an error. */
  static Activity save(String user, String password) throws Exception {
    AccountListActivity start = Robolectric.buildActivity(AccountListActivity.class).create().get();
    Activity form = Robolectric.buildActivity(AccountEditActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    ((TextView) form.findViewById(R.id.editServer)).setText("http://127.0.0.1:3000");
    ((TextView) form.findViewById(R.id.editUser)).setText(user);
    ((TextView) form.findViewById(R.id.editPassword)).setText(password);
    form.findViewById(R.id.btnAccountSave).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    awaitLong(() -> shadowOf(form).peekNextStartedActivity() != null
        || (ShadowAlertDialog.getLatestAlertDialog() != confirm && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
    return form;
  }

  /** Brings up the screen the activity opened last. */
  static <T extends Activity> T next(Activity from) {
    return EarlierApp.<T>nextScreen(from).get();
  }

  /** Brings up the screen the activity opened last, and returns what drives it. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> ActivityController<T> nextScreen(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    try {
      return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * With the current account pointed at a server that takes requests and answers none, brings up
   * the screen and runs start on it; leaves the screen while its request waits, then lets the
   * request fail and waits until the screen's task has ended. The account's server is then as before.
   */
  static void leaveWhileWaiting(Callable<ActivityController<? extends Activity>> open, Consumer<Activity> start) throws Exception {
    HashMap<String, Object> account = CommonInfo.getInstance().getCurrentAccount();
    Object server = account.get("url");
    Dialog progress;
    try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
      account.put("url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
      ActivityController<? extends Activity> screen = open.call();
      start.accept(screen.get());
      shadowOf(Looper.getMainLooper()).idle();
      progress = ShadowDialog.getLatestDialog();
      screen.pause().stop().destroy();
    }
    awaitLong(() -> !progress.isShowing());
    assertFalse(progress.isShowing());
    account.put("url", server);
  }

  static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
