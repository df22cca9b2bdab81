package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Project table name and column key strings, covering identity, hierarchy, timestamps, custom
 * fields and status.
 */
public class Project extends TableBase {
	public static final String TABLE_NAME = "project";
	/**
	 * "create_date"/"update_date" and "created_on"/"updated_on" are four different keys, so pick
	 * the pair the caller actually reads.
	 */
	public static final String COL_CREATE_DATE = "create_date";
	public static final String COL_UPDATE_DATE = "update_date";
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_IDENTIFIER = "identifier";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_IS_PUBLIC = "is_public";
	/**
	 * COL_PARENT_ID ("parent_id") and COL_PARENT ("parent") are separate keys.
	 */
	public static final String COL_PARENT_ID = "parent_id";
	public static final String COL_PARENT = "parent";
	public static final String COL_CREATED_ON = "created_on";
	public static final String COL_UPDATED_ON = "updated_on";
	public static final String COL_CUSTOM_FIELDS = "custom_fields";
	/**
	 * COLEXT_STATUSES ("statuses") and COL_STATUS ("status") differ only by the plural.
	 */
	public static final String COLEXT_STATUSES = "statuses";
	public static final String COL_STATUS = "status"; 
	public static final String COL_LIST_NAME = "list_name"; 
	
}
