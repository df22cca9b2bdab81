/*
 * Routes taps on project-list rows to the next screen: the wiki list in wiki mode, otherwise the
 * issue list. The issue list is scoped to the tapped project when the row is a ProjectDTO.
 * Pull-to-refresh reloads the projects through the owning fragment.
 */
package app.issue.list;

import android.content.Intent;

import app.progress.ListItemDelegate;

import jp.co.valraro.redminepm.activity.IssueListActivity;
import jp.co.valraro.redminepm.activity.WikiListActivity;
import jp.co.valraro.redminepm.dto.IProjectListItem;
import jp.co.valraro.redminepm.dto.ProjectDTO;


public final class ProjectItemDelegate extends ListItemDelegate<IProjectListItem> {
    public final ProjectListFragment listFragment;
    @Override
    public void onRefresh() {
        listFragment.loadProjects();
    }

    @Override
    public void bindItem(IProjectListItem item, int position) {
        if (item == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("item");
            throw null;
        }
        // The row is looked up again in the fragment's items by position; the passed item is only
        // checked for null.
        IProjectListItem project = listFragment.items.get(position);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(project, "projects[position]");
        Intent intent;
        if (listFragment.isWiki()) {
            intent = new Intent(listFragment.getActivity(), WikiListActivity.class);
            // An entry that is not a ProjectDTO is put as a null project extra instead of failing
            // the cast.
            if (!(project instanceof ProjectDTO)) {
                project = null;
            }
            intent.putExtra("project", (ProjectDTO) project);
            listFragment.startActivity(intent);
            return;
        }
        // Entries before this index are not single projects and open the list without one.
        if (position < listFragment.indentMode) {
            intent = new Intent(listFragment.getActivity(), IssueListActivity.class);
            listFragment.startActivity(intent);
            return;
        }
        // From indentMode onward rows are single projects, so the issue list opens with that
        // project attached, or null if the entry is not a ProjectDTO.
        intent = new Intent(listFragment.getActivity(), IssueListActivity.class);
        if (!(project instanceof ProjectDTO)) {
            project = null;
        }
        intent.putExtra("project", (ProjectDTO) project);
        listFragment.startActivity(intent);
    }

    public ProjectItemDelegate(ProjectListFragment listFragment) {
        this.listFragment = listFragment;
    }
}
