/*
 * Lets the user edit a wiki page's text and saves it to the server with an HTTP PUT. onCreate
 * reads the wiki and project extras and fills the contents field with wiki.originalContents.
 * Choosing the save item reads the contents and comments fields and builds a JSON body. It sends
 * that body to /projects/{id}/wiki/{title}.json with the API key header and optional basic
 * credentials. The request is enqueued on a fresh HttpClient(false). The reply goes to
 * DtoCallback, which wraps EmptyResultCallback, which in turn wraps WikiSaveCallback for this
 * activity. Nothing here waits for the reply or closes the screen.
 */
package jp.co.valraro.redminepm.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import app.account.BaseActivity
import app.account.WikiSaveCallback
import app.account.sync.DtoCallback
import app.account.sync.EmptyResultCallback
import app.network.ContentType
import app.network.HttpClient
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

class WikiEditActivity : BaseActivity() {
    /**
     * originalContents fills the editor, and title becomes the last path segment of the save URL.
     */
    lateinit var wiki: WikiDTO
    lateinit var project: ProjectDTO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the extras WikiDetailActivity puts. A missing one makes the cast throw.
        wiki = intent.getSerializableExtra("wiki") as WikiDTO
        project = intent.getSerializableExtra("project") as ProjectDTO

        setContentView(R.layout.activity_wiki_edit)
        setSupportActionBar(findViewById(R.id.commonToolbar))
        supportActionBar?.title = wiki.title

        // Only the contents field is prefilled; the comments field starts as the layout defines
        // it.
        findViewById<EditText>(R.id.wikiEditTextContents).setText(wiki.originalContents)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_wiki_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.wikiEditSaveButton -> {
                val contents = findViewById<EditText>(R.id.wikiEditTextContents).text.toString()
                val comments = findViewById<EditText>(R.id.wikiEditTextComments).text.toString()
                // Changes only originalContents in the copy. The wiki field itself keeps the text
                // it was opened with.
                val saveWiki = wiki.copy(originalContents = contents)
                // A new client is made for every save.
                val client = HttpClient(false)
                val projectId = project.projectID
                val saveCallback = WikiSaveCallback(this@WikiEditActivity)
                // A title that cannot be encoded skips the request
                val encodedTitle = try {
                    URLEncoder.encode(saveWiki.title, "UTF-8")
                } catch (e: Throwable) {
                    null
                }
                // If encoding failed, no request is sent and no callback is called; the method
                // just falls through to the base class result.
                if (encodedTitle != null) {
                    // Gson turns this nested map into
                    // {"wiki_page":{"text":"...","comments":"..."}}. An empty comments field is
                    // sent as "".
                    val params = hashMapOf(
                        "wiki_page" to hashMapOf(
                            "text" to saveWiki.originalContents,
                            "comments" to comments
                        )
                    )
                    // Example: project 3 and title "Home" give "/projects/3/wiki/Home.json".
                    val path = String.format("/projects/%d/wiki/%s.json", projectId, encodedTitle)
                    val method = HttpMethod.PUT
                    val callback = EmptyResultCallback(saveCallback)
                    val contentType = ContentType.JSON
                    val headers = HashMap<String, String>()
                    // Same as the detail screen: the account is loaded lazily into Session, and a
                    // missing account throws before any request is built.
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
                    val basicID = Session.account?.basicID
                    val basicPassword = Session.account?.basicPassword

                    val headersBuilder = Headers.Builder()
                    for ((key, value) in headers) {
                        headersBuilder.add(key, value)
                    }
                    // method is PUT, so the else branch runs and the URL is used as is. The
                    // query-parameter branch is not reached.
                    val requestBuilder = if (method == HttpMethod.GET) {
                        try {
                            val urlBuilder = url.toHttpUrl().newBuilder()
                            params.forEach { key, value ->
                                urlBuilder.addQueryParameter(key, value.toString())
                            }
                            Request.Builder()
                                .url(urlBuilder.build())
                                .headers(headersBuilder.build())
                        } catch (e: IllegalArgumentException) {
                            callback.onError(0, e.localizedMessage)
                            return super.onOptionsItemSelected(item)
                        }
                    } else {
                        Request.Builder()
                            .url(url)
                            .headers(headersBuilder.build())
                    }

                    val mediaType = when (contentType) {
                        ContentType.JSON -> "application/json; charset=utf-8"
                        ContentType.HTML -> "text/html; charset=utf-8"
                        ContentType.IMAGE -> "image/jpeg;"
                    }
                    // contentType is JSON, so the body is the Gson string of params sent as
                    // "application/json; charset=utf-8".
                    val body: RequestBody = if (contentType == ContentType.HTML) {
                        FormBody.Builder().apply {
                            params.forEach { key, value ->
                                add(key, value.toString())
                            }
                        }.build()
                    } else {
                        val json = Gson().toJson(params)
                        json.toRequestBody(mediaType.toMediaTypeOrNull())
                    }
                    when (method) {
                        HttpMethod.GET -> requestBuilder.get()
                        HttpMethod.POST -> requestBuilder.post(body)
                        // Only this branch runs, attaching the JSON body to the PUT.
                        HttpMethod.PUT -> requestBuilder.put(body)
                        HttpMethod.DELETE -> requestBuilder.delete(body)
                        HttpMethod.PATCH -> requestBuilder.patch(body)
                    }
                    // Basic credentials are added only when both ID and password are set, and they
                    // replace any earlier Authorization header.
                    if (basicID != null && basicPassword != null) {
                        requestBuilder.header(
                            "Authorization",
                            Credentials.basic(basicID, basicPassword, Charset.defaultCharset())
                        )
                    }
                    // enqueue returns at once, so the method returns before the server answers.
                    // The outcome is handled by the callback chain.
                    client.okHttpClient
                        .newCall(requestBuilder.build())
                        .enqueue(DtoCallback(client, callback, contentType))
                }
            }
        }
        // Reached both after a save is queued and for any other item, always returning the base
        // class result.
        return super.onOptionsItemSelected(item)
    }
}
