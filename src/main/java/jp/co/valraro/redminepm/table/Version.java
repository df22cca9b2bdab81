package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Version table name and column keys, plus keys for a nested project part.
 */
public class Version extends TableBase {
	public static final String TABLE_NAME = "version";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_PROJECT_NAME = "project_name";
	public static final String COL_NAME = "name";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_STATUS = "status";
	public static final String COLEXT_DISPLAY_STATUS = "display_status";
	public static final String COLEXT_STATUS_COLOR = "status_color";
	public static final String COL_DUE_DATE = "due_date";
	public static final String COL_SHARING = "sharing";
	/**
	 * COL_CREATED_ON and COL_UPDATED_ON hold "created_date" and "updated_date", while Issue and
	 * SpentHour constants with the same names hold "created_on" and "updated_on".
	 */
	public static final String COL_CREATED_ON = "created_date";
	public static final String COL_UPDATED_ON = "updated_date";
	public static final String COLEXT_PROJECT = "project";
	/**
	 * COLEXT_PROJECT_ID is "id" and COLEXT_PROJECT_NAME is "name", the same strings as COL_ID and
	 * COL_NAME.
	 */
	public static final String COLEXT_PROJECT_ID = "id";
	public static final String COLEXT_PROJECT_NAME = "name";
}
