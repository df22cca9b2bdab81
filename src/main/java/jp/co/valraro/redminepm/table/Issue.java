/*
 * Issue table name and the key strings for issue fields as constants. Most keys use the singular
 * field name, such as "project" or "tracker", and a few use an id form, such as "project_id" and
 * "parent_issue_id". The block after the extension comment groups comment, attachment, relation
 * and spent-hours keys. Some values match other classes' constants: Issue.TABLE_NAME "issue"
 * equals SpentHour.COL_ISSUE.
 */
package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

public class Issue extends TableBase {
	public static final String TABLE_NAME = "issue";
	public static final String COL_ID = "id";
	public static final String COL_SUBJECT = "subject";
	public static final String COL_PROJECT = "project";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_TRACKER = "tracker";
	/**
	 * The value is "status", not "issue_status", so it differs from IssueStatus.TABLE_NAME even
	 * though the constant name suggests otherwise.
	 */
	public static final String COL_ISSUE_STATUS = "status";
	public static final String COL_START_DATE = "start_date";
	public static final String COL_PRIORITY = "priority";
	public static final String COL_DUE_DATE = "due_date";
	public static final String COL_AUTHOR = "author";
	public static final String COL_ASSIGNED_TO = "assigned_to";
	public static final String COL_FIXED_VERSION = "fixed_version";
	public static final String COL_CATEGORY = "category";
	public static final String COL_ESTIMATED_HOURS = "estimated_hours";
	/**
	 * Three spent-hours keys exist: "spent_hours" here, "spent_hours_list" below, and
	 * "spent_hours_temps" in the extension block.
	 */
	public static final String COL_SPENT_HOURS = "spent_hours";
	public static final String COL_SPENT_HOURS_LIST = "spent_hours_list";
	public static final String COL_DONE_RATIO = "done_ratio";
	public static final String COL_CREATED_ON = "created_on";
	public static final String COL_UPDATED_ON = "updated_on";
	public static final String COL_PARENT = "parent";
	public static final String COL_CHILDREN = "children";
	public static final String COL_CUSTOM_FIELDS = "custom_fields";
	public static final String COL_DEAD_LINE_FLAG = "dead_line_flag";
	public static final String COL_CLOSED_FLAG = "closed_flag";
	/**
	 * COL_PROJECT_ID ("project_id") is distinct from COL_PROJECT ("project"), and
	 * COL_PARENT_ISSUE_ID is distinct from COL_PARENT ("parent").
	 */
	public static final String COL_PROJECT_ID = "project_id";
	public static final String COL_PARENT_ISSUE_ID = "parent_issue_id";
	// extension
	public static final String COLEXT_COMMENT = "comment";
	public static final String COLEXT_ATTACHMENTS = "attachments";
	public static final String COLEXT_ATTACHMENT_TOKENS = "attachment_tokens";
	public static final String COLEXT_RELATION_TEMPS = "relation_temps";
	/**
	 * This constant carries the COL_ prefix but sits in the extension block next to the COLEXT_
	 * keys.
	 */
	public static final String COL_SPENT_HOURS_TEMPS = "spent_hours_temps";
	public static final String COLEXT_RELATIONS = "relations";
}
