package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Issue status table name and column keys, scoped by account and project, with closed and default
 * flags and a sort order.
 */
public class IssueStatus extends TableBase {
	public static final String TABLE_NAME = "issue_status";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_NAME = "name";
	public static final String COL_IS_CLOSED = "is_closed";
	public static final String COL_IS_DEFAULT = "is_default";
	public static final String COL_SORT_ORDER = "sort_order";

}
