package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Option setting table name and its two column keys: an id and the setting for viewing closed
 * projects.
 */
public class OptionSetting extends TableBase {
	public static final String TABLE_NAME = "option_setting";
	
	public static final String COL_ID = "id";
	public static final String COL_VIEW_CLOSED_PROJECTS = "view_closed_projects";
	
}
