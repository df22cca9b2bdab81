/*
 * Table name and column keys for custom field list rows, linked to a custom field by
 * COL_CUSTOM_FIELD_ID and ordered by COL_SORT_ORDER.
 */
package jp.co.valraro.redminepm.table;

public class CustomFieldList {
	public static final String TABLE_NAME = "custom_field_list";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_CUSTOM_FIELD_ID = "custom_field_id";
	public static final String COL_VALUE = "value";
	public static final String COL_SORT_ORDER = "sort_order";
}
