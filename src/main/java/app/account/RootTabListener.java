package app.account;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.ids.ViewIds;

import jp.co.valraro.redminepm.activity.RootTabActivity;

/**
 * Bottom navigation view listener
 */
public final class RootTabListener implements BottomNavigationView.OnNavigationItemSelectedListener {

  /**
   * The root tab activity this listener acts on. It is set once, in the constructor.
   */
  public final RootTabActivity activity;

  /**
   * イニシャライザ.
   * @param activity 屋台骨アクティビティ
   */
  public RootTabListener(final RootTabActivity activity) {
    this.activity = activity;
  }

  /**
   * Shows the fragment of the tapped tab in tabFrame.
   * @param item タップされたタブ
   * @return 選択を反映する場合 true
   */
  @Override
  public boolean onNavigationItemSelected(final MenuItem item) {
    final Fragment fragment = this.activity.fragments.get(item.getItemId());
    if (fragment == null) {
      return false;
    }
    this.activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.tabFrame, fragment).commit();
    return true;
  }
}
