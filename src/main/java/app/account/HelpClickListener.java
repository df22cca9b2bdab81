/*
 * Opens the help screen when the help icon is tapped, building an explicit Intent for HelpActivity
 * from the account list screen's Activity context and starting it through that screen.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import jp.co.valraro.redminepm.activity.AccountListActivity;
import jp.co.valraro.redminepm.activity.HelpActivity;

/**
 * ヘルプアイコンのリスナー
 */
public final class HelpClickListener implements View.OnClickListener {

  public final AccountListActivity activity;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(final View view) {
    final Intent nextIntent = new Intent(this.activity.getActivity(), HelpActivity.class);
    // No extras are added, so the help screen always opens the same way.
    this.activity.startActivity(nextIntent);
  }

  /** @param activity 呼び出しアクティビティ */
  public HelpClickListener(final AccountListActivity activity) {
    this.activity = activity;
  }
}
