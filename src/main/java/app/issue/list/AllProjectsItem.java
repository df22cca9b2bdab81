package app.issue.list;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.IProjectListItem;

import k.q.c.i_2;

public final class AllProjectsItem implements IProjectListItem {
    public final String name;
    @Override
    public String getName() {
        return name;
    }

    /**
     * The label is read once from resources at construction and never changes afterwards.
     */
    public AllProjectsItem(ProjectListFragment fragment) {
        String string = fragment.a(R.string.PROJECT_LIST_ALL_PROJECTS);
        i_2.a(string, "getString(R.string.PROJECT_LIST_ALL_PROJECTS)");
        name = string;
    }
}
