package jp.co.valraro.redminepm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.redminepm.view.activity.account.AccountEditActivity;
import jp.co.valraro.redminepm.view.activity.account.AccountListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The earlier version's start: its launcher on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class EarlierStartTest {
  /** Each test has a new app folder; the database helper is a singleton that outlives it. */
  @Before
  public void freshDatabase() {
    DatabaseManager.getInstance().setHelper(null);
  }

  @Test
  public void theEarlierLauncherOpensItsAccountEditorOnAFreshDatabase() {
    Activity list = Robolectric.buildActivity(AccountListActivity.class).create().get();
    Intent edit = shadowOf(list).getNextStartedActivity();
    assertEquals(AccountEditActivity.class.getName(), edit.getComponent().getClassName());
    Activity form = Robolectric.buildActivity(AccountEditActivity.class, edit).setup().get();
    assertTrue(form.findViewById(R.id.editServer).isShown());
  }
}
