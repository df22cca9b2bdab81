/*
 * Handles list events on the wiki list screen. A bound item opens the wiki detail screen for that
 * position with the current project. A refresh reloads the wiki list.
 */
package app.account;

import android.content.Intent;

import app.progress.ListItemDelegate;
import jp.co.valraro.redminepm.activity.WikiDetailActivity;
import jp.co.valraro.redminepm.activity.WikiListActivity;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.dto.WikiDTO;

public final class WikiItemClickHandler extends ListItemDelegate<WikiDTO> {

    public final WikiListActivity activity;

    public WikiItemClickHandler(WikiListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void bindItem(WikiDTO o, int position) {
        WikiListActivity activity = this.activity;
        // The wiki is read from the activity's list by position, not from the item argument.
        WikiDTO wiki = activity.wikis.get(position);
        Intent intent = new Intent(activity.getActivity(), WikiDetailActivity.class);
        // SINGLE_TOP reuses a wiki detail screen already at the top of the task instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wiki", wiki);
        ProjectDTO project = activity.project;
        intent.putExtra("project", project);
        activity.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        activity.refreshWikis();
    }
}
