package app.account;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import jp.co.valraro.redminepm.activity.RootTabActivity;

/**
 * Bottom navigation view listener
 */
public final class RootTabListener implements BottomNavigationView.c {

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
}
