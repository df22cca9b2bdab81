/*
 * Contact screen, set up entirely by the base class from its title and layout ids.
 */
package jp.co.valraro.redminepm.view.activity.settings;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * お問い合わせ画面Activity
 *
 */
public class ContactActivity extends SubActivityBase {

	public ContactActivity() {
		super(R.string.title_contact, R.layout.activity_contact);
	}
}
