package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Tracker table name and column keys, scoped by account and project.
 */
public class Tracker extends TableBase {
	public static final String TABLE_NAME = "tracker";
	  
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_NAME = "name";
	public static final String COL_SORT_ORDER = "sort_order";
	/**
	 * COL_COLOR and COL_WIDTH are keys for extra per-tracker columns beyond the name and sort
	 * order.
	 */
	public static final String COL_COLOR = "color";
	public static final String COL_WIDTH = "width";
}
