/*
 * Key strings for custom queries; it declares no TABLE_NAME and does not extend TableBase.
 */
package jp.co.valraro.redminepm.table;

public class CustomQuery {
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_IS_PUBLIC = "is_public";
}
