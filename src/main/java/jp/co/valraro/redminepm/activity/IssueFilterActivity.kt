/*
 * Lets the user set issue list filters for one project, each choice stored through IssueFilterDAO.
 * On creation it clears the stored custom-query filter and, when there is an account and a project
 * extra, loads trackers, users, priorities, versions and categories for that project. It then
 * starts an asynchronous GET of the server's saved queries, whose response goes to
 * IssueCustomQueryCallback. Next it binds eight filter rows through bindFilterView, which pairs
 * each row with a FilterOptionMapper that reads and writes one IssueFilterDTO keyed by
 * IssueFilterKeys. The clear menu action resets every stored filter and restarts the activity so
 * the rows show the reset values.
 */
package jp.co.valraro.redminepm.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.account.BaseActivity
import app.account.CustomQueryCallback
import app.account.IssueCategoryFilterOption
import app.account.IssueCustomQueryCallback
import app.account.IssueOrderFilterHandler
import app.account.IssuePriorityBinder
import app.account.IssueSortFilterHandler
import app.account.StatusFilterBinder
import app.account.TrackerFilterBinder
import app.account.UserFilterBinder
import app.account.VersionFilterOption
import app.network.ApiClient
import app.network.ContentType
import app.network.HttpMethod
import app.network.Session
import java.nio.charset.Charset
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.CustomQueryDTO
import jp.co.valraro.redminepm.dto.IssueCategoryDAO
import jp.co.valraro.redminepm.dto.IssueCategoryDTO
import jp.co.valraro.redminepm.dto.IssueFilterDAO
import jp.co.valraro.redminepm.dto.IssueFilterDTO
import jp.co.valraro.redminepm.dto.IssueFilterKeys
import jp.co.valraro.redminepm.dto.IssuePriorityDAO
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.UserDAO
import jp.co.valraro.redminepm.dto.UserDTO
import jp.co.valraro.redminepm.dto.VersionDAO
import jp.co.valraro.redminepm.dto.VersionDTO
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class IssueFilterActivity: BaseActivity() {
    /**
     * Assigned at the start of onCreate, before any filter row is bound, and used both to read and
     * to save each filter.
     */
    internal lateinit var filterDao: IssueFilterDAO

    var customQueries = ArrayList<CustomQueryDTO>()
    /**
     * Page size sent as the "limit" query parameter of the saved-query request, paired with offset
     * below.
     */
    public val limit = 100

    lateinit var project: ProjectDTO
    /**
     * These lateinit lists are assigned only when both an account and a project extra exist, which
     * is why onCreate checks isInitialized before binding them.
     */
    lateinit var trackers: ArrayList<TrackerDTO>
    lateinit var users: ArrayList<UserDTO>
    lateinit var priorities: ArrayList<IssuePriorityDTO>
    var versions: ArrayList<VersionDTO>? = null
    var categories: ArrayList<IssueCategoryDTO>? = null
    /**
     * Sent as the "offset" query parameter; it stays 0 in this class.
     */
    var offset = 0

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_issue_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        filterDao = IssueFilterDAO()
        // Runs on every creation, including the restart triggered by the clear action, so a
        // custom-query filter never survives reopening this screen.
        filterDao.delete(IssueFilterKeys.CUSTOM_QUERY)

        // Without an account key or a ProjectDTO extra the whole block is skipped: no lists are
        // loaded, no request is sent, and the filter rows are bound with null lists.
        Session.account?.pkID?.let {
            accountId ->
            (intent.getSerializableExtra("project") as? ProjectDTO)?.let {
                pj ->
                project = pj
                trackers = TrackerDAO.get(accountId, project.projectID)
                users = UserDAO.get(accountId, project.projectID)
                priorities = IssuePriorityDAO.get(accountId)
                versions = VersionDAO.get(accountId, project.projectID)
                categories = IssueCategoryDAO.get(accountId, project.projectID)

                val params = HashMap<String, Any>()
                params["limit"] = limit
                params["offset"] = offset

                val httpManager = ApiClient()
                val callback = IssueCustomQueryCallback(this)
                val method = HttpMethod.GET
                val contentType = ContentType.JSON

                // カスタムクエリ一覧を取得するリクエストを組み立てる
                val headers = HashMap<String, String>()
                if (Session.account == null) {
                    Session.account = AccountDAO.getCurrent()
                }
                // Throws if no account can be found even after falling back to the stored current
                // account.
                val account = Session.account ?: throw Exception()
                headers["X-Redmine-API-Key"] = account.apiKey ?: ""
                // ドメイン末尾のスラッシュを取り除いてからパスを付ける
                val url = if (account.domain != "" && account.domain.endsWith("/")) {
                    "${account.domain.substring(0, account.domain.length - 1)}/queries.json"
                } else {
                    "${account.domain}/queries.json"
                }
                val connection = httpManager.client
                val basicID = Session.account?.basicID
                val basicPassword = Session.account?.basicPassword

                val headersBuilder = Headers.Builder()
                for ((key, value) in headers) {
                    headersBuilder.add(key, value)
                }

                // For GET the parameters go into the URL, giving
                // "queries.json?limit=100&offset=0". If the URL cannot be parsed, toHttpUrl throws
                // IllegalArgumentException and return@let ends the block, so no request is sent
                // but the screen still builds.
                val requestBuilder = if (method == HttpMethod.GET) {
                    try {
                        val urlBuilder = url.toHttpUrl().newBuilder()
                        params.forEach { key, value -> urlBuilder.addQueryParameter(key, value.toString()) }
                        Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
                    } catch (e: IllegalArgumentException) {
                        e.localizedMessage
                        return@let
                    }
                } else {
                    Request.Builder().url(url).headers(headersBuilder.build())
                }

                val mediaType = when (contentType) {
                    ContentType.JSON -> "application/json; charset=utf-8"
                    ContentType.HTML -> "text/html; charset=utf-8"
                    ContentType.IMAGE -> "image/jpeg;"
                }

                // For JSON the parameters are serialized with JSONObject, and for HTML they become
                // form fields. Only POST, PUT, DELETE and PATCH attach this body.
                val body = if (contentType == ContentType.HTML) {
                    val formBuilder = FormBody.Builder()
                    params.forEach { key, value -> formBuilder.add(key, value.toString()) }
                    formBuilder.build()
                } else {
                    val json = JSONObject(params).toString()
                    json.toRequestBody(mediaType.toMediaTypeOrNull())
                }

                when (method) {
                    HttpMethod.GET -> requestBuilder.get()
                    HttpMethod.POST -> requestBuilder.post(body)
                    HttpMethod.PUT -> requestBuilder.put(body)
                    HttpMethod.DELETE -> requestBuilder.delete(body)
                    HttpMethod.PATCH -> requestBuilder.patch(body)
                }

                // Basic auth is added only when both ID and password are set. header() replaces
                // any earlier Authorization value rather than adding a second one.
                if (basicID != null && basicPassword != null) {
                    requestBuilder.header(
                        "Authorization",
                        Credentials.basic(basicID, basicPassword, Charset.defaultCharset())
                    )
                }

                // enqueue returns at once and the response arrives later on OkHttp's background
                // thread, so the view setup below does not wait for the saved queries.
                val call = connection.client.newCall(requestBuilder.build())
                call.enqueue(CustomQueryCallback(connection, callback, contentType))
            }
        }

        // The layout is inflated after the data loading above, so the lists passed to the rows are
        // already filled when an account and project exist.
        setContentView(R.layout.activity_issue_filter)

        this@IssueFilterActivity.setSupportActionBar(findViewById(R.id.commonToolbar))

        supportActionBar?.title = getString(R.string.ISSUE_FILTER_TITLE)

        // Status, sort and order use fixed enum values, so these rows work even when no project
        // data was loaded.
        bindFilterView(
            findViewById(R.id.issueFilterStatus),
            IssueFilterKeys.ISSUE_FILTER_STATUS,
            IssueFilterDAO.Status.values().toList(),
            true,
            StatusFilterBinder()
        )

        // The isInitialized checks pass null instead of touching an unassigned lateinit list,
        // which would throw.
        bindFilterView(findViewById(R.id.issueFilterTrackers), IssueFilterKeys.ISSUE_FILTER_TRACKER, if (::trackers.isInitialized) trackers else null, true, TrackerFilterBinder())

        bindFilterView(findViewById(R.id.issueFilterUsers), IssueFilterKeys.ISSUE_FILTER_USER, if (::users.isInitialized) users else null, false, UserFilterBinder())

        bindFilterView(
            findViewById(R.id.issueFilterPriorities),
            IssueFilterKeys.ISSUE_FILTER_PRIORITY,
            if (::priorities.isInitialized) priorities else null,
            true,
            IssuePriorityBinder()
        )

        // versions and categories are nullable fields, so they pass through as they are: null when
        // nothing was loaded.
        bindFilterView(
            findViewById(R.id.issueFilterVersions),
            IssueFilterKeys.ISSUE_FILTER_VERSION,
            versions,
            false,
            VersionFilterOption()
        )

        bindFilterView(
            findViewById(R.id.issueFilterCategories),
            IssueFilterKeys.ISSUE_FILTER_CATEGORY,
            categories,
            false,
            IssueCategoryFilterOption()
        )

        bindFilterView(
            findViewById(R.id.issueFilterSort),
            IssueFilterKeys.ISSUE_FILTER_SORT_ITEM,
            IssueFilterDAO.SortItem.values().toList(),
            true,
            IssueSortFilterHandler()
        )

        bindFilterView(
            findViewById(R.id.issueFilterOrder),
            IssueFilterKeys.ISSUE_FILTER_ORDER,
            IssueFilterDAO.Order.values().toList(),
            true,
            IssueOrderFilterHandler()
        )
    }

    /**
     * Contract per filter row: a display label, a value key that is compared with the stored
     * filterValueKey, how a chosen option, or null, is written into the DTO, and how two options
     * are judged equal.
     */
    interface FilterOptionMapper<T> {
        fun toLabel(option: T): String
        fun toValueKey(option: T): String
        fun applyToFilter(dto: IssueFilterDTO, option: T?)
        fun isSameOption(option: T?, other: T?): Boolean
    }

    /**
     * フィルタ項目の選択肢を設定し、選択結果をフィルタに保存する
     */
    fun <T> bindFilterView(
        titleItemView: TitleLabelClickableItemView,
        key: IssueFilterKeys,
        list: List<T>?,
        haveAll: Boolean,
        mapper: FilterOptionMapper<T>
    ) {
        // The dialog gets the same list that index lookups use later, so a selected index always
        // refers to this list.
        titleItemView.showSingleChoiceDialog(
            list, haveAll,
            object : TitleLabelClickableItemView.SingleChoiceHandler<T> {
                override fun itemLabel(item: T): String {
                    return mapper.toLabel(item)
                }

                /**
                 * update filter parameters by selection
                 */
                override fun onIndexSelected(selectedIndex: Int?) {

                    // If no stored filter row exists for this key, the selection is dropped
                    // without saving.
                    val dto = filterDao.getFilter(key.name) ?: return

                    selectedIndex.let {
                        // A null index, or a null list, gives a null item, which the mapper
                        // applies as clearing the filter. Index 2 with list [a, b, c] applies c.
                        val item = if (it == null) null else list?.get(it)
                        mapper.applyToFilter(dto, item)
                        // Saved at once, so each choice is kept even if the user leaves without
                        // any further action.
                        filterDao.save(dto)
                    }

                }

                override fun isChecked(item: T): Boolean {
                    val dto = filterDao.getFilter(key.name)
                    val currentItem = if (dto == null) {
                        null
                    } else {
                        // Matching by value key rather than by object lets a stored choice be
                        // found again in a freshly loaded list. If no element matches, currentItem
                        // is null.
                        list?.firstOrNull { mapper.toValueKey(it) == dto.filterValueKey }
                    }
                    // The mapper decides equality, including how a null current item compares with
                    // each option.
                    return mapper.isSameOption(item, currentItem)
                }

                override fun onChanged() {
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.issueFilterClearButton -> {
                // Status goes back to ALL, sort item to UPDATE_DATE and order to DESC; every other
                // filter has both its value key and its query value set to null.
                filterDao.getFilters().forEach { filter ->
                    val filterKey = filter.filterKey
                    if (filterKey == IssueFilterKeys.ISSUE_FILTER_STATUS.name) {
                        val defaultValue = IssueFilterDAO.Status.ALL
                        filter.filterValueKey = defaultValue.name
                        filter.filterValue = defaultValue.query()
                    } else if (filterKey == IssueFilterKeys.ISSUE_FILTER_SORT_ITEM.name) {
                        val defaultValue = IssueFilterDAO.SortItem.UPDATE_DATE
                        filter.filterValueKey = defaultValue.name
                        filter.filterValue = defaultValue.query()
                    } else if (filterKey == IssueFilterKeys.ISSUE_FILTER_ORDER.name) {
                        val defaultValue = IssueFilterDAO.Order.DESC
                        filter.filterValueKey = defaultValue.name
                        filter.filterValue = defaultValue.query()
                    } else {
                        filter.filterValueKey = null
                        filter.filterValue = null
                    }
                    filterDao.save(filter)
                }
                // Reloaded before restarting, so the new instance reads the reset values.
                filterDao.reload()
                // Finishing and restarting with the same intent and no transition animations
                // rebuilds every row from the reset filters, and reruns onCreate, which loads the
                // data and requests the saved queries again.
                this.finish()
                this.overridePendingTransition(0, 0)
                this.startActivity(this.getIntent())
                this.overridePendingTransition(0, 0)
            }
            else -> {
            }
        }

        // Returns the superclass result even after handling the clear button.
        return super.onOptionsItemSelected(item)
    }
}
