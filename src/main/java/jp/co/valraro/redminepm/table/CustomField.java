/*
 * Custom field table name and key strings as constants; unlike most classes here it does not
 * extend TableBase.
 */
package jp.co.valraro.redminepm.table;

public class CustomField {
	public static final String TABLE_NAME = "custom_field";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_NAME = "name";
	/**
	 * The values "class" and "key" are plain strings here.
	 */
	public static final String COL_CLASS = "class";
	public static final String COL_KEY = "key";
	public static final String COL_DEFAULT_VALUE = "default_value";
	public static final String COL_IS_MULTIPLE = "is_multiple";
	public static final String COL_IS_NOT_NULL = "is_not_null";
	public static final String COL_SORT_ORDER = "sort_order";
	public static final String COLEXT_VALUE = "value";
	public static final String COLEXT_DISPLAY_VALUE = "display_value";
	/**
	 * COLEXT_CUSTOM_FIELD_LIST holds "custom_field_list", the same string as
	 * CustomFieldList.TABLE_NAME, so both constants resolve to one name.
	 */
	public static final String COLEXT_CUSTOM_FIELD_LIST = "custom_field_list";
	public static final String COLEXT_CUSTOM_FIELD_LIST_VALUE = "custom_field_list_value";
}
