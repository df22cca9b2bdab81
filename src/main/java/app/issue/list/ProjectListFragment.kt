/*
 * Shows the project list. Each time the fragment resumes it fetches the projects, drops ended and
 * archived ones unless the account allows them, and puts an all-projects header first when not in
 * wiki mode. All of this is refilled into one shared list that the adapter draws from. onCreate
 * reads isWiki, and onCreateView then builds the views and fixes indentMode before the adapter is
 * made, so loadProjects, reached through onResume, relies on the lateinit views set up there. The
 * options menu opens project settings.
 */
package app.issue.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.adapter.ItemListAdapter
import app.network.Session
import app.progress.ProgressOverlay
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.activity.ProjectSettingsActivity
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.IProjectListItem
import jp.co.valraro.redminepm.dto.IssueFilterDAO
import jp.co.valraro.redminepm.dto.IssueFilterKeys
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.ProjectStatus
import jp.co.valraro.redminepm.view.MultiTitleLabelClickableItemView
import jp.co.valraro.redminepm.view.RefreshableInfinityListView

class ProjectListFragment : Fragment() {

    /**
     * The adapter reads the same list object that the fragment refills, and indentMode decides
     * from which row on projects get an extra indent level.
     */
    class ProjectListAdapter(items: ArrayList<IProjectListItem>, private val indentMode: Int) : ItemListAdapter<IProjectListItem>(items) {
        class ProjectViewHolder(private val titleView: MultiTitleLabelClickableItemView, private val indentMode: Int): ItemViewHolder<IProjectListItem>(titleView) {
            /**
             * Pixels of left padding for each indent level.
             */
            private val indentUnit = titleView.resources.getDimensionPixelSize(R.dimen.commonTableXMargin)

            override fun bind(item: IProjectListItem, position: Int) {
                titleView.setTitle(item.name)
                titleView.setBackgroundColor(Session.INSTANCE.settings.projectBackgroundColor)
                // Reset on every bind because views are recycled, so a non-project row never keeps
                // an earlier project's closed color or padding.
                titleView.setPaddingLeft(0)

                if (item !is ProjectDTO) {
                    return
                }

                if (item.status == ProjectStatus.END || item.status == ProjectStatus.ARCHIVED) {
                    titleView.setBackgroundColor(Session.INSTANCE.settings.closedProjectBackgroundColor)
                }

                // With indentMode 1, a project of indent 2 at position 3 gets 3 units of padding.
                // A project at position 0 returns early with no padding, and that row is where the
                // header sits.
                var indent = when {
                    indentMode == 0 -> item.indent
                    indentMode <= position -> item.indent + 1
                    else -> return
                }

                titleView.setPaddingLeft(indentUnit * indent)
            }
        }

        private val selectableBackground = TypedValue()

        init {
            AppApplication.appContext.theme.resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder =
                ProjectViewHolder(MultiTitleLabelClickableItemView(parent.context), indentMode)
    }

    var isWiki: Boolean = false
    /**
     * Passed to the adapter when it is built, so it must be set before the adapter is created in
     * onCreateView.
     */
    @JvmField var indentMode: Int = 0
    private lateinit var fragmentView: View

    private lateinit var listView: RefreshableInfinityListView<IProjectListItem>

    private lateinit var loadingView: ProgressOverlay

    private lateinit var headerItem: IProjectListItem

    /**
     * The adapter holds this exact instance, so loadProjects changes it in place instead of
     * assigning a new list.
     */
    @JvmField val items: ArrayList<IProjectListItem> = arrayListOf()

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, which also picks up changes made in the settings screen.
        loadProjects()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_project_list, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the fragment is treated as the non-wiki list.
        isWiki = arguments?.getBoolean("isWiki") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_project_list, container, false)

        loadingView = ProgressOverlay(activity as Context, layoutInflater, container)

        setHasOptionsMenu(true)

        if (!isWiki) {
            indentMode = 1
        }

        // Built once and added back on each load that is not in wiki mode.
        headerItem = AllProjectsItem(this)

        listView = fragmentView
                .findViewById<ConstraintLayout>(R.id.projectListContainer)
                .findViewWithTag("RefreshableInfinityListView")

        listView.setShowDivider(false)
        listView.setAdapter(ProjectListAdapter(items, indentMode))
        listView.setHandler(ProjectItemDelegate(this))

        return fragmentView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.projectListSettingsButton) {
            startActivity(Intent(activity, ProjectSettingsActivity::class.java))
        }

        // Returns false, so the selection is never reported as consumed.
        return false
    }

    fun loadProjects() {
        loadingView.show()

        // Removes any stored custom query filter before each load.
        IssueFilterDAO().delete(IssueFilterKeys.CUSTOM_QUERY)

        app.account.sync.ProjectModel().fetchProjects {
            items.clear()

            if (!isWiki) {
                items.add(headerItem)
            }

            // A null result leaves only the header, or an empty list in wiki mode.
            if (it != null) {
                val filteredProjects: MutableList<ProjectDTO>

                // 終了したプロジェクトを表示していない場合
                if (Session.INSTANCE.account?.showEndProject != true) {
                    // This filter runs when there is no account or showEndProject is not true. For
                    // example, projects with statuses open, END and ARCHIVED leave only the open
                    // one.
                    filteredProjects = arrayListOf()

                    for (projectDTO in it) {
                        if (!(projectDTO.status == ProjectStatus.ARCHIVED || projectDTO.status == ProjectStatus.END))
                            filteredProjects.add(projectDTO)
                    }
                }
                else {
                    filteredProjects = it
                }

                items.addAll(filteredProjects)
            }

            // The list was changed in place, so the adapter must be told to redraw.
            listView.adapter?.notifyDataSetChanged()

            loadingView.hide()
        }
    }
}
