/*
 * Runs the launch path SplashActivity, InitActivity, AccountListActivity, AccountEditActivity, and
 * InitActivity's answers to its first request. The answers come from a ServiceStandIn started on a
 * free local port with settings from stubs/service/service.properties. serve must run before any
 * activity is built, because it sets the service.host property the app is pointed at; tearDown
 * stops the service and clears the property. await is shared with the other test classes.
 */
package jp.co.valraro.redminepm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.ui.ids.ViewIds;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.AccountListActivity;
import jp.co.valraro.redminepm.activity.InitActivity;
import jp.co.valraro.redminepm.activity.SplashActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.ServiceStandIn;

/** The start: the launcher, the version gate and the first screen on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private ServiceStandIn service;

  /** Starts the stand-in of the maker's services with the given lowest supported build, and points the app at it. */
  private void serve(int androidBuild) throws IOException {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream("stubs/service/service.properties")) {
      settings.load(in);
    }
    // Overrides the lowest supported build read from the file with the test's value.
    settings.setProperty("android_build_version", String.valueOf(androidBuild));
    service = new ServiceStandIn(settings);
    // start(0) takes a free port; the port it returns goes into the host property.
    System.setProperty("service.host", "127.0.0.1:" + service.start(0));
  }

  @After
  public void tearDown() {
    // Null when a test has already stopped the service itself.
    if (service != null) {
      service.stop();
    }
    System.clearProperty("service.host");
  }

  /** Runs the main looper while the app's requests answer on other threads, until the condition holds (10 s at most). */
  static void await(BooleanSupplier condition) throws InterruptedException {
    // await never throws on timeout; callers assert after it.
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      // Each pass idles 100 ms of looper time, then sleeps 20 ms so other threads can post their
      // answers.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
  }

  @Test
  public void launcherReachesTheAccountFormOnAFreshDatabase() throws Exception {
    serve(55);
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The splash starts InitActivity only as looper time passes, so 1.5 s of it is run here.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    Intent init = shadowOf(splash).getNextStartedActivity();
    assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());

    Activity initActivity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
    // InitActivity starts the list only after the service answers, which happens on another
    // thread.
    await(() -> shadowOf(initActivity).peekNextStartedActivity() != null);
    Intent list = shadowOf(initActivity).getNextStartedActivity();
    assertEquals(AccountListActivity.class.getName(), list.getComponent().getClassName());

    Activity listActivity = Robolectric.buildActivity(AccountListActivity.class, list).setup().get();
    // On a fresh database the list starts the editor during setup, so no wait is needed.
    Intent edit = shadowOf(listActivity).getNextStartedActivity();
    assertEquals(AccountEditActivity.class.getName(), edit.getComponent().getClassName());
    Activity form = Robolectric.buildActivity(AccountEditActivity.class, edit).setup().get();
    assertTrue(form.findViewById(ViewIds.accountEditServer).isShown());
  }

  @Test
  public void aServerThatNeedsANewerBuildShowsTheUpdateDialogAndOpensNothing() throws Exception {
    // With 56 as the lowest build the update dialog appears, while 55 lets the start go on.
    serve(56);
    Activity initActivity = Robolectric.buildActivity(InitActivity.class).setup().get();
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(initActivity.getString(R.string.INFO_APP_UPDATE_TITLE),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    assertNull(shadowOf(initActivity).getNextStartedActivity());
  }

  @Test
  public void noAnswerShowsTheNetworkErrorAndOpensNothing() throws Exception {
    serve(55);
    // Stopped before InitActivity runs, so its request gets no answer; clearing the field keeps
    // tearDown from stopping it twice.
    service.stop();
    service = null;
    Activity initActivity = Robolectric.buildActivity(InitActivity.class).setup().get();
    String networkError = initActivity.getString(R.string.ERROR_NETWORK);
    // String.valueOf turns a missing toast into "null", so polling carries on instead of failing.
    await(() -> networkError.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertEquals(networkError, ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(initActivity).getNextStartedActivity());
  }
}
