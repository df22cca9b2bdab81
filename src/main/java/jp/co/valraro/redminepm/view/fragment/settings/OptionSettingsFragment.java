/*
 * Shows a switch for listing closed projects and keeps its state in the option_setting table. The
 * initial state comes from the first row's view_closed_projects column, read as an integer where
 * any nonzero value means on; with no row the switch starts off. Each toggle writes the new value
 * straight to the table.
 */
package jp.co.valraro.redminepm.view.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.DatabaseManager.SqlCondition;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;

/**
 * オプション設定画面クラスです。
 *
 */

public class OptionSettingsFragment extends FragmentBase {

	// データベース
    private DatabaseManager dm = DatabaseManager.getInstance();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_option_settings, container, false);
		CommonInfo.getInstance();
		
		// 設定値を取得
		SqlCondition condition = new SqlCondition();
		String[] columns = new String[]{"view_closed_projects"};
		// The condition is empty, so every row is returned and only the first is used.
		ArrayList<HashMap<String, Object>> lists = dm.selectRecords("option_setting", columns, condition);
		boolean viewClosedProjects = false;
		final HashMap<String, Object> optionSettings;
		if (lists.size() == 0) {
			optionSettings = null;
		} else {
			optionSettings = lists.get(0);
			// The cast expects the column as an Integer: 0 gives false, while 1 or any other
			// nonzero value gives true.
			int viewClosedProject = (Integer) optionSettings.get("view_closed_projects");
			if (viewClosedProject != 0) viewClosedProjects = true;
		}
		
		// スイッチ初期値
		Switch switchViewClosedProjects = (Switch) view.findViewById(R.id.switchViewClosedProjects);
		switchViewClosedProjects.setChecked(viewClosedProjects);
		switchViewClosedProjects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean b) {
				
				SqlCondition condition = new SqlCondition();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("view_closed_projects", b);
				
				// The first toggle on an empty table inserts the settings row; later toggles
				// update it.
				if (dm.selectCount("option_setting") == 0) {
					dm.insertRecord("option_setting", data);
				} else {
					// With an empty condition, the update applies to every row of the table.
					dm.updateRecord("option_setting", data, condition);					
				}
				
			}
		});
		
		return view;
	}

}
