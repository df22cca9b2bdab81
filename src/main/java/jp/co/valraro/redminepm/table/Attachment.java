/*
 * Attachment table name and column key strings as constants, each column tied to an account
 * through COL_ACCOUNT_ID.
 */
package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

public class Attachment extends TableBase {
	public static final String TABLE_NAME = "attachment";
	public static final String COL_ID = "id";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_FILENAME = "filename";
	public static final String COL_CONTENT_TYPE = "content_type";
	public static final String COL_FILESIZE = "filesize";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_CONTENT_URL = "content_url";
	/**
	 * Three separate keys cover the author: "author", "author_id" and "author_name".
	 */
	public static final String COL_AUTHOR = "author";
	public static final String COL_AUTHOR_ID = "author_id";
	public static final String COL_AUTHOR_NAME = "author_name";
	public static final String COL_CREATED_ON = "created_on";
}
