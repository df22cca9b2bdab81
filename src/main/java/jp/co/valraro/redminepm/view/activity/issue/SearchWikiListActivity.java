/*
 * Wiki list screen; the base class supplies its title and layout and Up-to-close.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * Wiki一覧画面Activity
 *
 */
public class SearchWikiListActivity extends SubActivityBase {

	public SearchWikiListActivity() {
		super(R.string.title_wiki, R.layout.activity_search_wiki_list);
	}
}
