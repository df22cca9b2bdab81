/*
 * Filter table name and column key strings, covering per-project filter conditions on tracker,
 * status, priority, assignee, category and fixed version plus sorting.
 */
package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

public class Filter extends TableBase {

	public static final String TABLE_NAME = "filter";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_ID = "id";
	public static final String COL_TRACKER_ID = "tracker_id";
	public static final String COL_STATUS_ID = "status_id";
	public static final String COL_PRIORITY_ID = "priority_id";
	public static final String COL_ASSIGNED_TO_ID = "assigned_to_id";
	public static final String COL_CATEGORY_ID = "category_id";
	public static final String COL_FIXED_VERSION_ID = "fixed_version_id"; 
	public static final String COL_TYPE = "type";
	public static final String COL_NAME = "name";
	public static final String COL_VALUE = "value";
	/**
	 * COL_SORT_ITEM ("sort_item") and COL_SORT_ORDER ("sort_order") are separate keys;
	 * "sort_order" is the same string other tables here use for their ordering column.
	 */
	public static final String COL_SORT_ITEM = "sort_item";
	public static final String COL_SORT_ORDER = "sort_order";
	/**
	 * These two values are the words "asc" and "desc", which are reserved words in SQL, so any
	 * statement that uses them as column names must quote them.
	 */
	public static final String COL_ASC = "asc";
	public static final String COL_DESC = "desc";
}
