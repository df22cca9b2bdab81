/*
 * Master data setup screen, set up entirely by the base class from its title and layout ids.
 */
package jp.co.valraro.redminepm.view.activity.settings;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * マスタデータ設定画面Activity
 *
 */
public class MasterDataSetupActivity extends SubActivityBase {

	public MasterDataSetupActivity() {
		super(R.string.title_master_data_setup, R.layout.activity_master_data_setup);
	}
}
