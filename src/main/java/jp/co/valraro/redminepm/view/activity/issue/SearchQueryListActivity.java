/*
 * Screen for the custom query list; the base class supplies its title and layout and Up-to-close.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * カスタムクエリ一覧画面Activity
 *
 */
public class SearchQueryListActivity extends SubActivityBase {

	public SearchQueryListActivity() {
		super(R.string.title_search_query_list, R.layout.activity_search_query_list);
	}
}
