/*
 * Issue category table name and column keys, plus keys for nested project and assignee parts.
 */
package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

public class IssueCategory extends TableBase {
	public static final String TABLE_NAME = "issue_category";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_PROJECT_NAME = "project_name";
	public static final String COL_NAME = "name";
	public static final String COL_ASSIGNED_TO_ID = "assigned_to_id";
	public static final String COL_ASSIGNED_TO_NAME = "assigned_to_name";
	public static final String COL_SORT_ORDER = "sort_order";
	/**
	 * The nested keys repeat short strings. COLEXT_PROJECT_ID and COLEXT_ASSIGNED_TO_ID are both
	 * "id", like COL_ID. COLEXT_PROJECT_NAME and COLEXT_ASSIGNED_TO_NAME are both "name", like
	 * COL_NAME. Only the flat columns COL_PROJECT_NAME ("project_name") and COL_ASSIGNED_TO_NAME
	 * are distinct.
	 */
	public static final String COLEXT_PROJECT = "project";
	public static final String COLEXT_PROJECT_ID = "id";
	public static final String COLEXT_PROJECT_NAME = "name";
	public static final String COLEXT_ASSIGNED_TO = "assigned_to";
	public static final String COLEXT_ASSIGNED_TO_ID = "id";
	public static final String COLEXT_ASSIGNED_TO_NAME = "name";
}
