/*
 * Roadmap project list screen; the base class sets its title and layout and closes it on Up.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * ロードマップ プロジェクト一覧画面Activity
 *
 */
public class SearchRoadmapProjectListActivity extends SubActivityBase {

	public SearchRoadmapProjectListActivity() {
		super(R.string.title_roadmap, R.layout.activity_search_roadmap_project_list);
	}
}
