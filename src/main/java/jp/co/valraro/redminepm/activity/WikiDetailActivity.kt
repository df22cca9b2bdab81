/*
 * Shows one wiki page of a project in a WebView and fetches the page from the server each time the
 * activity resumes. onCreate takes the wiki and project from the intent extras and sets up a
 * hidden WebView. onResume builds a GET request for /projects/{id}/wiki/{title}.json. It adds the
 * Session account's API key header and, if set, basic credentials, then enqueues the request on
 * the renderer's client. The reply reaches WikiPageCallback, which wraps WikiPageCallback2 built
 * from the renderer and loader. The edit menu item and openWiki start other activities, passing
 * the same "wiki" and "project" extras.
 */
package jp.co.valraro.redminepm.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import app.account.BaseActivity
import app.account.WikiDetailLoader
import app.account.WikiLinkClient
import app.account.sync.WikiMarkupRenderer
import app.account.sync.WikiPageCallback
import app.account.sync.WikiPageCallback2
import app.network.ContentType
import app.network.HttpMethod
import app.network.Session
import com.google.gson.Gson
import java.net.URLEncoder
import java.nio.charset.Charset
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.WikiDTO
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class WikiDetailActivity : BaseActivity() {
    /**
     * Set in onCreate. onResume reads its title, and openWiki copies it to build the next page.
     */
    lateinit var wiki: WikiDTO
    lateinit var project: ProjectDTO
    /**
     * Reset to false at the start of every onResume.
     */
    var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be present and of these types; a missing extra makes the cast throw and
        // onCreate fails.
        wiki = intent.getSerializableExtra("wiki") as WikiDTO
        project = intent.getSerializableExtra("project") as ProjectDTO

        setContentView(R.layout.activity_wiki_detail)
        setSupportActionBar(findViewById(R.id.commonToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = wiki.title

        findViewById<WebView>(R.id.wikiDetailWebView).run {
            // Starts invisible, with its cache cleared. Nothing in this class makes it visible
            // again.
            visibility = View.INVISIBLE
            clearCache(true)
            settings.run {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            // The link client gets both the WebView and this activity.
            setWebViewClient(WikiLinkClient(this@run, this@WikiDetailActivity))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_wiki_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.wikiDetailEditButton -> {
                startActivity(
                    Intent(activity, WikiEditActivity::class.java).apply {
                        // These are the same two extras WikiEditActivity.onCreate casts back, so
                        // both keys must stay in step.
                        putExtra("wiki", wiki)
                        putExtra("project", project)
                    }
                )
            }
        }
        // Always returns the base class result, even after handling the edit item.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The fetch runs on every resume, so the page is requested again after returning from
        // WikiEditActivity.
        loading = false

        val renderer = WikiMarkupRenderer()
        val projectId = project.projectID
        val loader = WikiDetailLoader(this@WikiDetailActivity)
        // A title that cannot be encoded skips the request
        val encodedTitle = try {
            URLEncoder.encode(wiki.title, "UTF-8")
        } catch (e: Throwable) {
            null
        } ?: return

        // Example: project 12 and title "Main Page" give "/projects/12/wiki/Main+Page.json",
        // because URLEncoder turns a space into "+".
        val path = "/projects/%d/wiki/%s.json".format(projectId, encodedTitle)
        val apiClient = renderer.apiClient
        val callback = WikiPageCallback2(renderer, loader)
        val method = HttpMethod.GET
        val contentType = ContentType.JSON
        val headers = HashMap<String, String>()
        // Loads the current account into Session on first use. If it is still null, the thrown
        // exception ends onResume with no request.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        val account = Session.account ?: throw Exception()
        headers["X-Redmine-API-Key"] = account.apiKey
        // Drop a trailing slash so the path can be appended
        val baseUrl = if (account.domain != "" && account.domain.endsWith("/")) {
            account.domain.substring(0, account.domain.length - 1)
        } else {
            account.domain
        }
        val url = baseUrl + path
        val client = apiClient.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword

        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }
        // method is GET, so this branch runs. A malformed url makes toHttpUrl throw, which is
        // reported as callback.onError with code 0, and nothing is sent.
        val requestBuilder = if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                Request.Builder()
                    .url(urlBuilder.build())
                    .headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                callback.onError(0, e.localizedMessage)
                return
            }
        } else {
            Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
        }

        // The media type and body are built for every method, but the GET branch below attaches no
        // body.
        val mediaType = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }
        val body: RequestBody = if (contentType == ContentType.HTML) {
            FormBody.Builder().build()
        } else {
            val json = Gson().toJson(null as Any?)
            json.toRequestBody(mediaType.toMediaTypeOrNull())
        }
        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.delete(body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }
        // The Authorization header is added only when both parts exist. header() replaces any
        // earlier value under that name.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header(
                "Authorization",
                Credentials.basic(basicID, basicPassword, Charset.defaultCharset())
            )
        }
        // The call is asynchronous, and its result arrives through WikiPageCallback, which wraps
        // the page callback.
        client.okHttpClient
            .newCall(requestBuilder.build())
            .enqueue(WikiPageCallback(client, callback, contentType))
    }

    /**
     * An empty title opens the project's wiki list. Any other title opens a new detail screen with
     * a copy of the current wiki that differs only in title, paired with the given project rather
     * than this.project.
     */
    fun openWiki(title: String, project: ProjectDTO) {
        if (title == "") {
            startActivity(
                Intent(activity, WikiListActivity::class.java).apply {
                    putExtra("project", project)
                }
            )
        } else {
            val newWiki = wiki.copy(title = title)
            startActivity(
                Intent(activity, WikiDetailActivity::class.java).apply {
                    putExtra("wiki", newWiki)
                    putExtra("project", project)
                }
            )
        }
    }
}
