package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Spent-hour table name and column keys for time entries.
 */
public class SpentHour extends TableBase {
	public static final String TABLE_NAME = "spent_hour";
	public static final String COL_ID = "id";
	/**
	 * COL_ISSUE ("issue") and COL_PROJECT ("project") equal Issue.TABLE_NAME and
	 * Project.TABLE_NAME, so the same string serves as a table name in one class and a column key
	 * here.
	 */
	public static final String COL_ISSUE = "issue";
	public static final String COL_PROJECT = "project";
	public static final String COL_USER = "user";
	public static final String COL_ACTIVITY = "activity";
	public static final String COL_HOURS = "hours";
	public static final String COL_COMMENTS = "comments";
	public static final String COL_NAME = "name";
	/**
	 * COL_SPENT_ON is a separate key from COL_CREATED_ON and COL_UPDATED_ON.
	 */
	public static final String COL_SPENT_ON = "spent_on";
	public static final String COL_CREATED_ON = "created_on";
	public static final String COL_UPDATED_ON = "updated_on";
	
}
