/*
 * FAQ screen, set up entirely by the base class from its title and layout ids.
 */
package jp.co.valraro.redminepm.view.activity.settings;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * FAQ画面Activity
 *
 */
public class FAQActivity extends SubActivityBase {

	public FAQActivity() {
		super(R.string.title_faq, R.layout.activity_faq);
	}
}
