/*
 * Key strings for child entries; COL_TRACKER_ID holds "tracker", not "tracker_id".
 */
package jp.co.valraro.redminepm.table;

public class Children {
	public static final String COL_SUBJECT = "subject";
	public static final String COL_TRACKER_ID = "tracker";
	public static final String COL_ISSUE_ID = "id";
}
