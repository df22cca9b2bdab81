/*
 * Wiki project list screen; the base class sets its title and layout and closes it on Up.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * Wiki プロジェクト一覧画面Activity
 *
 */
public class SearchWikiProjectListActivity extends SubActivityBase {

	public SearchWikiProjectListActivity() {
		super(R.string.title_wiki, R.layout.activity_search_wiki_project_list);
	}
}
