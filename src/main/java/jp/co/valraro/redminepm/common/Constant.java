package jp.co.valraro.redminepm.common;

import android.graphics.Color;

/**
 * 定数クラス
 */
public class Constant {

	/** トラッカーの既定色 (ten colours, given to trackers in turn) */
	public static final int[] TRACKER_DEFAULT_COLORS = {
			0xFFD9534F, 0xFF5CB85C, 0xFF428BCA, 0xFFF0AD4E, 0xFF5BC0DE,
			0xFF9B59B6, 0xFF34495E, 0xFFE67E22, 0xFF1ABC9C, 0xFF7F8C8D,
	};

	/** 期日を過ぎたチケットの期日の文字色 */
	public static final int ISSUE_DUE_DATE_EXPIRE_COLOR = Color.RED;

	/** 期日内のチケットの期日の文字色 */
	public static final int ISSUE_DUE_DATE_NORMAL_COLOR = Color.DKGRAY;

	/** Redmineの関連の種類 (in the order of CommonInfo's relation labels) */
	public static final String[] RELATION_TYPE = {
			"relates", "duplicates", "duplicated", "blocks", "blocked",
			"precedes", "follows", "copied_to", "copied_from",
	};
}
