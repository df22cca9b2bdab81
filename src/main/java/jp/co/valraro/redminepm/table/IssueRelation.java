package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Key strings for issue relations, with no TABLE_NAME; Relation declares the same "issue_id",
 * "issue_to_id" and "relation_type" values.
 */
public class IssueRelation extends TableBase {
	public static final String COL_ID = "id";
	public static final String COL_ISSUE_ID = "issue_id";
	public static final String COL_ISSUE_TO_ID = "issue_to_id";
	public static final String COL_RELATION_TYPE = "relation_type";
	public static final String COL_DELAY = "delay";
	
}
