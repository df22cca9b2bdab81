/*
 * Account table name and column key strings, held as public static final constants so other code
 * can name each account column by a constant instead of a repeated literal.
 */
package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

public class Account extends TableBase {
	public static final String TABLE_NAME = "account";
	public static final String COL_ID = "id";
	public static final String COLEXT_NAME_AND_VERSION = "name_and_version";
	public static final String COL_URL = "url";
	/**
	 * The value "account" is the same string as TABLE_NAME, so a bare string cannot tell this
	 * column from the table name.
	 */
	public static final String COL_ACCOUNT = "account";
	public static final String COL_PASSWORD = "password";
	public static final String COL_API_KEY = "api_key";
	public static final String COL_FULL_NAME = "full_name";
	public static final String COLEXT_LAST_NAME = "lastname";
	public static final String COLEXT_FIRST_NAME = "firstname";
	/**
	 * COL_USER_ID ("user_id") and COL_ID ("id") are separate keys.
	 */
	public static final String COL_USER_ID = "user_id";
	// Basic認証
	public static final String COL_BASIC_USER_ID = "basic_user_id";
	public static final String COL_BASIC_PASSWORD = "basic_password";
	// Redmineバージョン
	public static final String COL_REDMINE_VERSION = "redmine_version";
	// マスタ更新日時
	public static final String COL_MASTER_UPDATED = "master_updated";
}
