/*
 * Stores the show-ended-projects switch state in the current session account and saves that
 * account each time the switch changes.
 */
package app.account;

import android.widget.CompoundButton;
import android.widget.Switch;

import app.network.Session;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AccountDTO;

/**
 * 終了したプロジェクトを表示スイッチのリスナー
 */
public final class ShowEndProjectListener implements CompoundButton.OnCheckedChangeListener {

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
    final AccountDTO dto = Session.INSTANCE.getAccount();
    // With no account in the session the change is not stored.
    if (dto != null) {
      // The value is read from the held switch view, not from the isChecked argument.
      dto.setShowEndProject(this.switchView.isChecked());
      // Saved at once on every toggle.
      AccountDAO.INSTANCE.save(dto);
    }
  }

  public final Switch switchView;

  /**
   * イニシャライザ.
   * @param switchView スイッチのView
   */
  public ShowEndProjectListener(final Switch switchView) {
    this.switchView = switchView;
  }
}
