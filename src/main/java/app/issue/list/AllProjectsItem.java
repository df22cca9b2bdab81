/*
 * A project-list entry whose name is the localized all-projects label. The label is read from the
 * fragment's string resources at construction, so the fragment must already be attached to a
 * context.
 */
package app.issue.list;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.IProjectListItem;


public final class AllProjectsItem implements IProjectListItem {
    public final String name;
    @Override
    public String getName() {
        return name;
    }

    public AllProjectsItem(ProjectListFragment fragment) {
        String string = fragment.getString(R.string.PROJECT_LIST_ALL_PROJECTS);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.PROJECT_LIST_ALL_PROJECTS)");
        name = string;
    }
}
