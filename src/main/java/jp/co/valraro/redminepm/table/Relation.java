package jp.co.valraro.redminepm.table;

/**
 * Relation key strings; the id constant is spelled COLID, without an underscore, unlike
 * IssueRelation.COL_ID.
 */
public class Relation {
	public static final String COLID = "id";
	public static final String COL_ISSUE_ID = "issue_id"; 
	public static final String COL_ISSUE_TO_ID = "issue_to_id"; 
	public static final String COL_RELATION_TYPE = "relation_type";

}
