/*
 * Shows the time entries of one issue in a paged list, with pull-to-refresh, an add button and a
 * back result for the caller. onCreate reads the issue and project from the intent and wires the
 * list to an adapter that shares the activity's spentHours list. onResume and refresh both reset
 * the paging fields and call loadSpentHours. loadSpentHours asks SpentHourLoader for one page at
 * the current offset and passes the reply to the fetch or error handler. It does so only while no
 * newer load has started.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.account.BaseActivity
import app.account.SpentHoursErrorHandler
import app.account.SpentHoursFetchHandler
import app.account.SpentHoursListHandler
import app.adapter.ItemListAdapter
import app.progress.ProgressOverlay
import app.account.sync.SpentHourLoader
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.ProjectStatus
import jp.co.valraro.redminepm.dto.SpentHourDTO
import jp.co.valraro.redminepm.view.RefreshableInfinityListView

class IssueSpentHoursListActivity: BaseActivity() {

    /**
     * The adapter keeps the same ArrayList as the activity's spentHours, so clearing or filling
     * that list shows on screen after notifyDataSetChanged.
     */
    class SpentHourListAdapter(items: ArrayList<SpentHourDTO>): ItemListAdapter<SpentHourDTO>(items) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemListAdapter.ItemViewHolder<SpentHourDTO> {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.view_issue_spent_hours_cell, parent, false)

            return CellViewHolder(view)
        }

        class CellViewHolder(view: View) : ItemListAdapter.ItemViewHolder<SpentHourDTO>(view) {
            private val userNameView: TextView = view.findViewById(R.id.issueSpentHoursCellUserName)
            private val dateView: TextView = view.findViewById(R.id.issueSpentHoursCellDate)
            private val activityNameView: TextView = view.findViewById(R.id.issueSpentHoursCellActivityName)
            private val hoursView: TextView = view.findViewById(R.id.issueSpentHoursCellHours)

            override fun bind(item: SpentHourDTO, position: Int) {
                this.userNameView.text = item.user?.name
                // A null spentOn leaves the cell empty; otherwise the date uses the device's
                // locale date format, taken from the application context.
                this.dateView.text = item.spentOn?.let { DateFormat.getDateFormat(AppApplication.appContext).format(it) }
                this.activityNameView.text = item.activity?.name
                this.hoursView.text = item.hours.toString()
            }
        }
    }

    @JvmField var isLoading = false
    @JvmField var isEndReached = false
    /**
     * Index of the first row asked for in the next page request; onResume and refresh set it back
     * to 0.
     */
    @JvmField var offset = 0
    @JvmField var totalCount: Int? = null
    /**
     * Raised by one on every loadSpentHours call; each request keeps its own copy to compare
     * against when its reply arrives.
     */
    private var loadGeneration = 0
    lateinit var issue: IssueDTO
    lateinit var project: ProjectDTO
    lateinit var loadingOverlay: ProgressOverlay

    val spentHours: ArrayList<SpentHourDTO> = ArrayList()
    @JvmField val pageSize = 100
    lateinit var infinityList: RefreshableInfinityListView<SpentHourDTO>
    val spentHourFetcher: SpentHourLoader = SpentHourLoader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one of another type, makes this cast throw, so callers must put both
        // "issue" and "project".
        this.issue = intent.getSerializableExtra("issue") as IssueDTO
        this.project = intent.getSerializableExtra("project") as ProjectDTO

        setContentView(R.layout.activity_issue_spent_hours_list)

        val rootView = findViewById<ViewGroup>(android.R.id.content)
        // The overlay is attached to the content root so it can cover the whole screen while a
        // page loads.
        this.loadingOverlay = ProgressOverlay(this.activity as Context, layoutInflater, rootView)

        //Toolbar設定
        setSupportActionBar(findViewById<Toolbar>(ViewIds.commonToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.SPENT_HOURS_LIST_TITLE)

        // リスト設定
        this.infinityList = findViewById(R.id.issueSpentHoursListListView)
        this.infinityList.setAdapter(SpentHourListAdapter(this.spentHours))
        this.infinityList.handler = SpentHoursListHandler(this)
    }

    /**
     * Back and the toolbar home button both return RESULT_OK with the "isIssueSpentHours" flag, so
     * the caller gets the same result either way.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("isIssueSpentHours", true)
        setResult(RESULT_OK, intent)

        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_issue_spent_hours_list, menu)
        // The add button is hidden unless the project status is VALID.
        if (this.project.status != ProjectStatus.VALID) {
            menu?.findItem(R.id.issueSpentHoursListAddButton)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("isIssueSpentHours", true)
                setResult(RESULT_OK, intent)

                finish()
            }
            R.id.issueSpentHoursListAddButton -> {
                this.openEditActivity(null)
            }
        }

        // super is still called after the case has been handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The list is reloaded from the first page on every resume, including the return from the edit
     * screen.
     */
    override fun onResume() {
        super.onResume()

        // 読み込み済み削除
        this.isLoading = false
        this.isEndReached = false
        this.offset = 0
        this.spentHours.clear()

        this.loadSpentHours()
    }

    // 読み込み済みを削除して最初から読み込み直す
    fun refresh() {
        this.isLoading = false
        this.isEndReached = false
        this.offset = 0
        this.spentHours.clear()

        this.loadSpentHours()
    }

    fun loadSpentHours() {
        this.loadingOverlay.show()
        this.isLoading = true

        // Used for both success and failure: it hides the overlay, clears isLoading and redraws
        // the list.
        val reload: () -> Unit  = {
            this.loadingOverlay.hide()
            this.isLoading = false
            this.infinityList.adapter?.notifyDataSetChanged()
        }

        // A reply to a load started before the list was cleared again is dropped.
        loadGeneration++
        val generation = loadGeneration
        val fetched = SpentHoursFetchHandler(this, reload)
        val failed = SpentHoursErrorHandler(this, reload)
        // One request fetches up to pageSize rows from offset. At offset 0 with pageSize 100, that
        // is rows 0 to 99.
        this.spentHourFetcher.loadSpentHours(this.project.projectID, this.issue.issueID, this.pageSize, this.offset,
            { total, results -> if (generation == loadGeneration) fetched(total, results) },
            { message -> if (generation == loadGeneration) failed(message) })
    }

    fun openEditActivity(dto: SpentHourDTO?) {
        val intent = Intent(this.activity, IssueSpentHoursEditActivity::class.java)
        intent.putExtra("issue", this.issue)
        intent.putExtra("project", this.project)
        // With a null dto (the add button), no "spentHour" extra is put, so the edit screen gets
        // only the issue and project.
        dto?.apply {
            intent.putExtra("spentHour", this)
        }
        startActivity(intent)
    }
}
