/*
 * Screen for filter search results; the base class sets its title and layout and closes it on Up.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * フィルタ検索結果画面Activity
 *
 */
public class SearchFilterIssueListActivity extends SubActivityBase {

	public SearchFilterIssueListActivity() {
		super(R.string.title_search_filter_result, R.layout.activity_search_filter_issue_list);
	}
}
