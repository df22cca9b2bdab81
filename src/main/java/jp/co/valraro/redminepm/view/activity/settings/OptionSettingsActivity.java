/*
 * Option settings screen, set up entirely by the base class from its title and layout ids.
 */
package jp.co.valraro.redminepm.view.activity.settings;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * オプション設定画面Activity
 *
 */
public class OptionSettingsActivity extends SubActivityBase {

	public OptionSettingsActivity() {
		super(R.string.title_option_settings, R.layout.activity_option_settings);
	}
}
