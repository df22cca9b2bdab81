package jp.co.valraro.redminepm.table;

/**
 * Table name and key strings for the redmine_info table: the redminepm version and the current
 * account id.
 */
public class RedmineInfo {
	public static final String TABLE_NAME =  "redmine_info";
	public static final String COL_REDMINEPM_VERSION = "redminepm_version";
	public static final String COL_CURRENT_ACCOUNT_ID = "current_account_id";
}
