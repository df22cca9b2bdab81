package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Time entry activity table name and column keys, scoped by account, with a default flag and sort
 * order, in the same layout as Priority.
 */
public class TimeEntryActivity extends TableBase {
	public static final String TABLE_NAME = "time_entry_activity";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_NAME = "name";
	public static final String COL_IS_DEFAULT = "is_default";
	public static final String COL_SORT_ORDER = "sort_order";
}
