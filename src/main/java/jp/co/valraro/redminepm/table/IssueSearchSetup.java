package jp.co.valraro.redminepm.table;

import jp.co.valraro.redminepm.common.TableBase;

/**
 * Table name and column keys for saved issue search settings. A row is identified by account, list
 * type and sequence number, and it declares no COL_ID.
 */
public class IssueSearchSetup extends TableBase {
	public static final String TABLE_NAME = "issue_search_setup";
	public static final String COL_ACCOUNT_ID = "account_id";
	public static final String COL_LIST_TYPE = "list_type";
	public static final String COL_SEQUENCE_NUMBER = "sequence_number";
	public static final String COL_FILTER_CONDITION = "filter_condition";
	public static final String COL_SORT_CONDITION = "sort_condition";
	public static final String COL_ORDER_CONDITION = "order_condition";
	
}
