package app.issue.list;

import android.content.Intent;

import app.progress.ListItemDelegate;

import jp.co.valraro.redminepm.activity.IssueListActivity;
import jp.co.valraro.redminepm.activity.WikiListActivity;
import jp.co.valraro.redminepm.dto.IProjectListItem;
import jp.co.valraro.redminepm.dto.ProjectDTO;

import k.q.c.i_2;

public final class ProjectItemDelegate extends ListItemDelegate {
    public final ProjectListFragment listFragment;
    @Override
    public void onRefresh() {
        ProjectListFragment.reload(listFragment);
    }

    @Override
    public void bindItem(Object item, int position) {
        if (item == null) {
            i_2.a("item");
            throw null;
        }
        // item is only checked for null; the entry itself is read from the fragment's items at
        // this position.
        IProjectListItem project = listFragment.items.get(position);
        i_2.a(project, "projects[position]");
        Intent intent;
        // In wiki mode every row, leading ones included, opens the wiki list; an entry that is not
        // a ProjectDTO is sent as a null project.
        if (ProjectListFragment.isWikiMode(listFragment)) {
            intent = new Intent(listFragment.g(), WikiListActivity.class);
            if (!(project instanceof ProjectDTO)) {
                project = null;
            }
            intent.putExtra("project", (ProjectDTO) project);
            listFragment.a(intent);
            return;
        }
        // Entries before this index are not single projects and open the list without one.
        if (position < listFragment.indentMode) {
            intent = new Intent(listFragment.g(), IssueListActivity.class);
            listFragment.a(intent);
            return;
        }
        // A row past the leading entries that is not a ProjectDTO is still sent, with a null
        // project extra.
        intent = new Intent(listFragment.g(), IssueListActivity.class);
        if (!(project instanceof ProjectDTO)) {
            project = null;
        }
        intent.putExtra("project", (ProjectDTO) project);
        listFragment.a(intent);
    }

    public ProjectItemDelegate(ProjectListFragment listFragment) {
        this.listFragment = listFragment;
    }
}
