/*
 * Shows one project's wiki pages as a list and reloads them from the Redmine server each time the
 * screen resumes. onResume calls refreshWikis, which empties the shared wikis list and bumps
 * loadGeneration. loadWikis then sends an authenticated GET for the project's wiki index. The
 * response passes through WikiPagesCallback and WikiPagesCallback2 into a lambda that appends the
 * pages and notifies the adapter. The generation counter ensures that only the newest load touches
 * the list and the progress overlay.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.account.BaseActivity
import app.account.WikiItemClickHandler
import app.adapter.ItemListAdapter
import app.account.sync.WikiMarkupRenderer
import app.account.sync.WikiPagesCallback
import app.account.sync.WikiPagesCallback2
import app.network.ContentType
import app.network.HttpMethod
import app.network.Session
import app.progress.ProgressOverlay
import com.google.gson.Gson
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.WikiDTO
import jp.co.valraro.redminepm.view.MultiTitleLabelClickableItemView
import jp.co.valraro.redminepm.view.RefreshableInfinityListView
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class WikiListActivity  : BaseActivity() {

    lateinit var project: ProjectDTO
    /**
     * Same list instance the WikiAdapter displays, so clearing or filling it changes what is shown
     * once the adapter is notified.
     */
    @JvmField var wikis:ArrayList<WikiDTO> = ArrayList<WikiDTO>()
    private lateinit var listView: RefreshableInfinityListView<WikiDTO>
    lateinit var loading: ProgressOverlay
    /**
     * Counts refreshes; each load captures the value so that results from a superseded load can be
     * recognised and dropped.
     */
    private var loadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra makes this cast throw, so the launching code must supply a ProjectDTO
        // under the key project.
        project =  intent?.getSerializableExtra("project") as ProjectDTO
        setContentView(R.layout.activity_wiki_list)
        loading = ProgressOverlay(activity as Context, layoutInflater, findViewById<View>(android.R.id.content) as ViewGroup)
        val toolbar = findViewById<View>(ViewIds.commonToolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.WIKI_TITLE)
        listView = findViewById<View>(R.id.wikiListListView) as RefreshableInfinityListView<WikiDTO>
        listView.setShowDivider(false)
        listView.setAdapter(WikiAdapter(wikis))
        listView.setHandler(WikiItemClickHandler(this))
    }

    fun refreshWikis() {
        wikis.clear()
        // Incrementing before loading makes any request still in flight stale, so its late
        // response cannot append old pages after the clear.
        loadGeneration++
        loadWikis()
    }

    private fun loadWikis(){
        loading.show()
        val api = WikiMarkupRenderer()
        val generation = loadGeneration

        // A null list adds nothing but still hides the overlay. If a load started at generation 1
        // returns after a refresh moved the counter to 2, it does nothing, and the newer load is
        // left to hide the overlay.
        val callback: (wrapper:ArrayList<WikiDTO>?)->Unit =
            {
                wrapper ->
                if (generation == loadGeneration) {
                    if (wrapper!= null) {
                        wikis.addAll(wrapper)
                        listView.adapter?.notifyDataSetChanged()
                    }
                    loading.hide()
                }
            }
        // With projectID 12 this gives /projects/12/wiki/index.json.
        val path = String.format("/projects/%d/wiki/index.json", project.projectID)
        val apiClient = api.apiClient
        val responseHandler = WikiPagesCallback2(api, callback)
        val method = HttpMethod.GET
        val contentType = ContentType.JSON
        val headers = HashMap<String, String>()
        // Falls back to the stored current account when the session has none; with no account at
        // all, the next line throws and no request is made.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        val account = Session.account ?: throw Exception()
        headers["X-Redmine-API-Key"] = account.apiKey
        // Drop a trailing slash of the domain so that the path is joined with a single one
        val url = if (account.domain != "" && account.domain.endsWith("/")) {
            account.domain.substring(0, account.domain.length - 1) + path
        } else {
            account.domain + path
        }
        val httpClient = apiClient.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword
        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }
        // A domain that does not form a valid HTTP URL is reported to the response handler with
        // status 0, and the method returns without sending anything.
        val requestBuilder = if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                responseHandler.onError(0, e.localizedMessage)
                return
            }
        } else {
            Request.Builder().url(url).headers(headersBuilder.build())
        }
        val mediaType = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }
        // The body is attached only by the POST, PUT, DELETE and PATCH branches below, so for this
        // GET it is built but not sent.
        val body: RequestBody = if (contentType == ContentType.HTML) {
            FormBody.Builder().build()
        } else {
            // This request sends no parameters
            val parameters: Any? = null
            val json = Gson().toJson(parameters)
            json.toRequestBody(mediaType.toMediaTypeOrNull())
        }
        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.delete(body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }
        // Basic credentials are added only when both parts are present, alongside the API key
        // header.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }
        val call = httpClient.okHttpClient.newCall(requestBuilder.build())
        // Runs asynchronously; WikiPagesCallback receives the response together with
        // responseHandler, which was built around the lambda above.
        call.enqueue(WikiPagesCallback(httpClient, responseHandler, contentType))
    }

    class WikiAdapter(items: ArrayList<WikiDTO>) : ItemListAdapter<WikiDTO>(items) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<WikiDTO> {
            val itemView = MultiTitleLabelClickableItemView(parent.context)
            return WikiViewHolder(itemView)
        }

        class WikiViewHolder(val view: MultiTitleLabelClickableItemView) : ItemViewHolder<WikiDTO>(view) {
            val indentWidth:Int = view.resources.getDimensionPixelSize(R.dimen.commonTableXMargin)
            override fun bind(item: WikiDTO, position: Int) {
                view.title = item.title
                // Left padding grows linearly with the page's indent level: if the dimension is 16
                // px, indent 0 gives no padding and indent 2 gives 32 px.
                view.setPaddingLeft(indentWidth * item.indent)
            }
        }
    }

    /**
     * Reloads on every resume, including the first one after onCreate, so the list reflects server
     * changes made while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        refreshWikis()
    }

}
