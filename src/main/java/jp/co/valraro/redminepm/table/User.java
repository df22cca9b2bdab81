package jp.co.valraro.redminepm.table;

/**
 * User table name and column keys, scoped by account and project.
 */
public class User {
	public static final String TABLE_NAME = "user";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_LOGIN = "login";
	/**
	 * Four name keys exist: "full_name", COLEXT_NAME "name", "firstname" and "lastname"; only the
	 * last two match Account's COLEXT_FIRST_NAME and COLEXT_LAST_NAME values.
	 */
	public static final String COL_FULL_NAME = "full_name";
	public static final String COLEXT_NAME ="name";
	public static final String COL_FIRSTNAME = "firstname";
	public static final String COL_LASTNAME = "lastname";
	public static final String COL_MAIL = "mail";
	public static final String COL_SORT_ORDER = "sort_order";
}
