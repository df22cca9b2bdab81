package jp.co.valraro.redminepm.dto;

/**
 * 課題フィルタキー
 */
public enum IssueFilterKeys {

    /**
     * 状態
     */
    ISSUE_FILTER_STATUS,

    /**
     * トラッカー
     */
    ISSUE_FILTER_TRACKER,

    /**
     * ユーザー
     */
    ISSUE_FILTER_USER,

    /**
     * 優先度
     */
    ISSUE_FILTER_PRIORITY,

    /**
     * バージョン
     */
    ISSUE_FILTER_VERSION,

    /**
     * カテゴリ
     */
    ISSUE_FILTER_CATEGORY,

    /**
     * 並び替え項目
     */
    ISSUE_FILTER_SORT_ITEM,

    /**
     * 並び替え順
     */
    ISSUE_FILTER_ORDER,

    /**
     * カスタムクエリ
     */
    CUSTOM_QUERY
}
