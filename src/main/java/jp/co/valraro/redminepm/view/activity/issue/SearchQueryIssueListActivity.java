/*
 * Screen for a custom query's issue list; the base class supplies its title and layout and
 * Up-to-close.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * カスタムクエリ課題一覧画面Activity
 *
 */
public class SearchQueryIssueListActivity extends SubActivityBase {

	public SearchQueryIssueListActivity() {
		super(R.string.title_search_query_issue_list, R.layout.activity_search_query_issue_list);
	}
}
