/*
 * Roadmap version list screen; the base class sets its title and layout and closes it on Up.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.SubActivityBase;

/**
 * ロードマップ バージョン一覧画面Activity
 *
 */
public class SearchRoadmapVersionListActivity extends SubActivityBase {

	public SearchRoadmapVersionListActivity() {
		super(R.string.title_roadmap, R.layout.activity_search_roadmap_version_list);
	}
}
