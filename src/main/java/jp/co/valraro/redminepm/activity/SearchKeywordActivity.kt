/*
 * Searches issues from a search box. A query that parses as an integer is first fetched as an
 * issue id via GET /issues/<id>.json and opens that issue's detail screen. Any other query, or an
 * id that yields no issue, falls back to a paged GET /search.json restricted to issues. Pages are
 * appended to the shared `results` list behind the infinite list's adapter, while `offset`,
 * `allLoaded` and `searching` carry paging and in-flight state between calls. Both requests are
 * built from the session account (API key header, optional basic auth) and enqueued
 * asynchronously, with lambdas that update the UI.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.account.BaseActivity
import app.account.ResetSearchAction
import app.account.SearchCloseConsumer
import app.account.SearchResultAdapterCallback
import app.account.SearchQueryListener
import app.adapter.ItemListAdapter
import app.account.sync.CustomFieldValueDeserializer
import app.account.sync.IssueCallback
import app.account.sync.IssueCallback2
import app.account.sync.SearchCallback
import app.account.sync.SearchCallback2
import app.network.ApiClient
import app.network.ContentType
import app.network.DialogHelper
import app.network.HttpMethod
import app.network.Session
import app.progress.ProgressOverlay
import com.google.gson.Gson
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.CustomFieldValueType
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.SearchDTO
import jp.co.valraro.redminepm.view.MultiTitleLabelClickableItemView
import jp.co.valraro.redminepm.view.RefreshableInfinityListView
import okhttp3.Call
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SearchKeywordActivity : BaseActivity() {

    /**
     * The count header starts hidden until a search reports a total. The search field is opened
     * un-iconified, and the list view is found by its tag inside the container. The adapter
     * receives the same `results` instance that searchByQuery appends to, so notifyDataSetChanged
     * shows new pages.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        setContentView(R.layout.activity_search_keyword)

        loading = ProgressOverlay(
            activity as Context,
            getLayoutInflater(),
            findViewById<ViewGroup>(android.R.id.content)
        )

        setSupportActionBar(findViewById<Toolbar>(R.id.commonToolbar))

        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setTitle(getString(R.string.SEARCH_KEYWORD))

        val headerView = findViewById<TextView>(R.id.searchKeywordListHeader)
        headerView.setVisibility(View.GONE)

        searchView = findViewById<SearchView>(R.id.searchKeywordSearchView).apply {
            setIconified(false)
            setOnQueryTextListener(SearchQueryListener(this@SearchKeywordActivity))
            setOnCloseListener(SearchCloseConsumer.instance)
        }

        val container = findViewById<LinearLayout>(R.id.searchKeywordContainer)
        infinityList = container.findViewWithTag("RefreshableInfinityListView")

        infinityList.setShowDivider(false)

        infinityList.setAdapter(
            SearchResultAdapter(results)
        )

        infinityList.setHandler(
            SearchResultAdapterCallback(this)
        )
    }

    /**
     * Sent as the search `limit`, and added to `offset` after each successful page.
     */
    val pageSize: Int = 100

    /**
     * A null count clears and hides the header. Otherwise the count is formatted into the
     * SEARCH_KEYWORD_COUNT string.
     */
    fun updateCountHeader(count: Int?) {
        val headerView = findViewById<TextView>(R.id.searchKeywordListHeader)
        if (count != null) {
            headerView.setText(getString(R.string.SEARCH_KEYWORD_COUNT).format(count))
            headerView.setVisibility(View.VISIBLE)
        } else {
            headerView.setText(null)
            headerView.setVisibility(View.GONE)
        }
    }

    fun openIssue(issue: IssueDTO) {
        val intent = Intent(activity, IssueDetailActivity::class.java)
        intent.putExtra("issue", issue)
        startActivity(intent)
    }

    /**
     * Example: "42" becomes issueId 42 and calls loadIssue. "bug" or " 42" (toIntOrNull rejects
     * whitespace) skip straight to onIssue(null) and a keyword search. Only the found-issue path
     * hides the overlay and clears `searching` here. The fallback hands a ResetSearchAction built
     * from this activity and onDone to searchByQuery, which invokes it when the search finishes or
     * fails.
     */
    fun searchFromInput(onDone: (() -> Unit)? = null) {
        val query = searchView.getQuery().toString()

        loading.show()
        searching = true

        val onIssue: (IssueDTO?) -> Unit = { result ->
            if (result != null) {
                loading.hide()
                searching = false
                openIssue(result)
                onDone?.invoke()
            } else {
                // Not an issue number, or no such issue: fall back to a keyword search
                searchByQuery(query, ResetSearchAction(this, onDone))
            }
        }

        val issueId = query.toIntOrNull()

        if (issueId != null) {
            loadIssue(issueId, onIssue)
        } else {
            onIssue(null)
        }
    }

    /**
     * On failure the error dialog is shown and then completion(null) is called. From
     * searchFromInput, this means an unknown issue number shows an error and then also runs a
     * keyword search.
     */
    fun loadIssue(issueId: Int, completion: (IssueDTO?) -> Unit) {
        val client = ApiClient()

        // The deserializer is registered on this fresh client before the request is sent, so
        // CustomFieldValueType values in the response can be parsed.
        client.client.typeAdapters = mapOf(CustomFieldValueType::class.java to CustomFieldValueDeserializer())

        val onSuccess: (IssueDTO) -> Unit = { issue ->
            completion(issue)
        }

        val onError: (String?) -> Unit = { error ->
            val dialog = DialogHelper(activity)
            val message = error ?: getString(R.string.ERROR_SYSTEM)
            dialog.showErrorDialog(message)
            completion(null)
        }

        val path = String.format("/issues/%d.json", issueId)

        val handler = IssueCallback2(onError, onSuccess)

        val method = HttpMethod.GET
        val contentType = ContentType.JSON

        val headers = HashMap<String, String>()

        // The account is loaded lazily into the session. If AccountDAO also yields none, a bare
        // Exception is thrown to the caller.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }

        val account = Session.account ?: throw Exception()

        // A missing API key is sent as an empty header value rather than omitting the header.
        headers["X-Redmine-API-Key"] = account.apiKey ?: ""
        val domain = account.domain

        // Drop a trailing slash of the domain so the path is not doubled
        val url =
            if (domain != "" && domain.endsWith("/")) {
                domain.substring(0, domain.length - 1) + path
            } else {
                domain + path
            }

        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword

        val headersBuilder = Headers.Builder()

        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        val requestBuilder: Request.Builder

        // `method` is fixed to GET here, so only this branch runs. A malformed URL, such as an
        // empty domain giving "/issues/7.json" with no scheme, makes toHttpUrl throw. That is
        // reported through the handler with code 0, and nothing is enqueued.
        if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                requestBuilder = Request.Builder()
                requestBuilder.url(urlBuilder.build())
                requestBuilder.headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                handler.onError(0, e.localizedMessage)
                return
            }
        } else {
            requestBuilder = Request.Builder().url(url)
            requestBuilder.headers(headersBuilder.build())
        }

        val mediaType = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }

        val params: Map<String, Any>? = null

        val body: RequestBody

        if (contentType == ContentType.HTML) {
            body = FormBody.Builder().build()
        } else {
            val json = Gson().toJson(params)
            body = json.toRequestBody(mediaType.toMediaTypeOrNull())
        }

        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.method("DELETE", body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }

        // Basic auth is added only when both the id and the password are set. `header` replaces
        // any existing Authorization value.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }

        val call: Call = client.client.okHttpClient.newCall(requestBuilder.build())

        // The call runs asynchronously, and IssueCallback passes the outcome to the handler
        // holding onError and onSuccess.
        call.enqueue(IssueCallback(client.client, handler, contentType))
    }

    /**
     * Reads `offset` once at call time, so the page requested is the one after everything already
     * appended.
     */
    fun searchByQuery(query: String, onDone: () -> Unit) {
        val client = ApiClient()

        val limit = pageSize
        val currentOffset = offset

        // Example with a total of 250: the first call appends 100 items and sets offset to 100.
        // The third call brings results to 250, and since 250 <= 250 it sets allLoaded. Offset
        // then becomes 300, because it advances by pageSize and not by the number of items
        // received.
        val onSuccess: (Int, ArrayList<SearchDTO>) -> Unit = { totalCount, items ->
            results.addAll(items)
            updateCountHeader(totalCount)

            if (totalCount <= results.size) {
                allLoaded = true
            }

            offset += pageSize
            infinityList.getAdapter()?.notifyDataSetChanged()

            onDone()
        }

        // Only a 401 shows a dialog; other failures just finish. onDone runs on both success and
        // failure.
        val onError: (Int?) -> Unit = { code ->
            if (code != null && code == 401) {
                val dialog = DialogHelper(activity)
                val message = getString(R.string.ERROR_NO_FUNCTION)
                dialog.showErrorDialog(message)
            }

            onDone()
        }

        // These become URL query parameters on the GET, e.g.
        // /search.json?q=bug&issues=true&limit=100&offset=0. Values go through toString, so
        // `issues` is sent as "true".
        val params = HashMap<String, Any>()
        params["q"] = query
        params["issues"] = true
        params["limit"] = limit
        params["offset"] = currentOffset

        val handler = SearchCallback2(onError, onSuccess)

        val method = HttpMethod.GET
        val contentType = ContentType.JSON

        val headers = HashMap<String, String>()

        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }

        // As in loadIssue, the account is loaded on demand, and if none exists a bare Exception is
        // thrown.
        val account = Session.account ?: throw Exception()

        headers["X-Redmine-API-Key"] = account.apiKey ?: ""
        val domain = account.domain

        // Drop a trailing slash of the domain so the path is not doubled
        val url =
            if (domain != "" && domain.endsWith("/")) {
                domain.substring(0, domain.length - 1) + "/search.json"
            } else {
                domain + "/search.json"
            }

        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword

        val headersBuilder = Headers.Builder()

        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        val requestBuilder: Request.Builder

        if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                // addQueryParameter encodes each value, so spaces or symbols typed in the search
                // box are escaped in the URL.
                params.forEach { key, value -> urlBuilder.addQueryParameter(key, value.toString()) }
                requestBuilder = Request.Builder()
                requestBuilder.url(urlBuilder.build())
                requestBuilder.headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                // Same early exit as in loadIssue: code 0 reaches onError, which is not 401, so it
                // only calls onDone.
                handler.onError(0, e.localizedMessage)
                return
            }
        } else {
            requestBuilder = Request.Builder().url(url)
            requestBuilder.headers(headersBuilder.build())
        }

        val mediaType = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }

        val body: RequestBody

        if (contentType == ContentType.HTML) {
            val formBuilder = FormBody.Builder()
            params.forEach { key, value -> formBuilder.add(key, value.toString()) }
            body = formBuilder.build()
        } else {
            val json = Gson().toJson(params)
            body = json.toRequestBody(mediaType.toMediaTypeOrNull())
        }

        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.method("DELETE", body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }

        // The basic credentials are encoded with the platform default charset.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }

        val call: Call = client.client.okHttpClient.newCall(requestBuilder.build())

        // SearchCallback delivers the parsed total count and items, or an error code, to the
        // handler.
        call.enqueue(SearchCallback(client.client, handler, contentType))
    }

    /**
     * Wraps the shared result list. Each row is a MultiTitleLabelClickableItemView created from
     * the parent's context.
     */
    class SearchResultAdapter(items: ArrayList<SearchDTO>) : ItemListAdapter<SearchDTO>(items) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemListAdapter.ItemViewHolder<SearchDTO> {
            val context = parent.context
            return ResultViewHolder(
                MultiTitleLabelClickableItemView(context)
            )
        }

        class ResultViewHolder(val view: MultiTitleLabelClickableItemView) : ItemListAdapter.ItemViewHolder<SearchDTO>(view) {

            /**
             * Only the item's title is shown; a row's position is not used.
             */
            override fun bind(item: SearchDTO, position: Int) {
                view.setTitle(item.title)
            }
        }
    }

    /**
     * Set once a page brings the loaded count up to the total. Nothing in this class resets it, or
     * `offset` and `results`, for a new query.
     */
    @JvmField var allLoaded: Boolean = false
    @JvmField var offset: Int = 0
    @JvmField var results = arrayListOf<SearchDTO>()
    lateinit var infinityList: RefreshableInfinityListView<SearchDTO>
    lateinit var loading: ProgressOverlay
    /**
     * Assigned in onCreate. Calling searchFromInput before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var searchView: SearchView
    /**
     * Set true when searchFromInput starts. In this class it is cleared only when an issue is
     * found and opened.
     */
    @JvmField var searching: Boolean = false
}
