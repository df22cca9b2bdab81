/*
 * Builds and enqueues an authenticated GET for a page of time entries filtered by project and
 * issue. The reply goes through SpentHourCallback and SpentHourListener to the caller's lambdas.
 * Credentials come from Session.account, which is loaded from AccountDAO on first use. A malformed
 * URL reports error at once and sends nothing. The method and content type are fixed locally, so
 * only the GET and JSON branches take effect.
 */
package app.account.sync

import app.network.ApiClient
import app.network.ContentType
import app.network.HttpMethod
import app.network.Session
import com.google.gson.Gson
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.SpentHourDTO
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset

class SpentHourLoader {
    /**
     * A single ApiClient per loader supplies the OkHttp client and the type adapters that the
     * callback uses.
     */
    private val httpClient: ApiClient = ApiClient()

    fun loadSpentHours(
        projectId: Int,
        issueId: Int,
        limit: Int,
        offset: Int,
        callback: (Int, ArrayList<SpentHourDTO>) -> Unit,
        error: (String?) -> Unit
    ) {
        // These are sent as query parameters. For example, project 3, issue 12, limit 25 and
        // offset 50 give project_id=3&issue_id=12&limit=25&offset=50, although HashMap order may
        // differ.
        val params = hashMapOf<String, Any>(
            "project_id" to projectId,
            "issue_id" to issueId,
            "limit" to limit,
            "offset" to offset,
        )

        val listener = SpentHourListener(error, callback)
        val method = HttpMethod.GET
        val contentType = ContentType.JSON

        val headers = HashMap<String, String>()
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        // Throws on the caller's thread if no current account exists even after the AccountDAO
        // lookup, so the error lambda is not called for this case.
        val account = Session.account ?: throw Exception()
        headers["X-Redmine-API-Key"] = account.apiKey
        val domain = account.domain
        // Drop a trailing slash from the domain before appending the endpoint
        val url = (if (domain != "" && domain.endsWith("/")) {
            domain.substring(0, domain.length - 1)
        } else {
            domain
        }) + "/time_entries.json"

        val client = httpClient.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword

        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        val requestBuilder = if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                params.forEach { key, value -> urlBuilder.addQueryParameter(key, value.toString()) }
                Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                error(e.localizedMessage)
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

        val body: RequestBody = if (contentType == ContentType.HTML) {
            FormBody.Builder().apply {
                params.forEach { key, value -> add(key, value.toString()) }
            }.build()
        } else {
            Gson().toJson(params).toRequestBody(mediaType.toMediaTypeOrNull())
        }

        when (method) {
            // GET sends no body, so the body built above goes unused on this path.
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.delete(body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }

        // Basic auth is added only when both the ID and the password are set; header() replaces
        // any earlier Authorization value.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }

        // enqueue returns at once, and the listener's lambdas run later on the main thread.
        client.okHttpClient.newCall(requestBuilder.build())
            .enqueue(SpentHourCallback(client, listener, contentType))
    }
}
