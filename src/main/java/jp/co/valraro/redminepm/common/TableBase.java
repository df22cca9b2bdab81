package jp.co.valraro.redminepm.common;

/**
 * テーブル関係共通クラス
 */
public class TableBase {

	/** カラム名：プロジェクトID */
	public static final String COL_PROJECT_ID = "project_id";

	/** カラム名：アカウントID */
	public static final String COL_ACCOUNT_ID = "account_id";

	/** カラム名：ソートオーダー */
	public static final String COL_SORT_ORDER = "sort_order";
}
