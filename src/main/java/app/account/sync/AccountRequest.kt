/*
 * Builds and sends the authenticated GET for the current account's /my/account page once the step
 * before it has finished. The account comes from Session.account, loaded from AccountDAO when
 * still unset, and supplies the API key header, the base URL and optional basic credentials. The
 * call is queued on the OkHttp client of manager.htmlClient with ErrorCallback. Because the
 * content type is HTML, ErrorCallback hands the raw page text to the ApiKeyFetcher built around
 * this request.
 */
package app.account.sync

import app.network.ApiException
import app.network.ContentType
import app.network.HttpMethod
import app.network.Session
import com.google.gson.Gson
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset

/**
 * Runs after an earlier step; a non-null error is passed straight to callback. Otherwise it sends
 * a GET to /my/account for the session account through the web-login client, and ApiKeyFetcher and
 * ErrorCallback handle the result; listener gets the API key or an error.
 */
class AccountRequest(
    val manager: RedmineApi,
    val listener: (apiKey: String?, error: ApiException?) -> Unit,
    val accountDto: AccountDTO
) : (ApiException?) -> Unit {
    override fun invoke(error: ApiException?) {
        if (error != null) {
            listener(null, error)
            return
        }

        val client = manager.htmlClient
        val contentType = ContentType.HTML
        // This local shadows the constructor's listener, so from here on listener, including the
        // onError for a bad URL below, means the ApiKeyFetcher and not the lambda.
        val listener = ApiKeyFetcher(this)
        val method = HttpMethod.GET
        val headers = HashMap<String, String>()

        // Filling the shared Session.account here also leaves it set for any later reader, and the
        // basic credentials below are read from it again.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        val account = Session.account ?: throw Exception()

        headers["X-Redmine-API-Key"] = account.apiKey
        val domain = account.domain
        // Drop a trailing slash so the path is not doubled
        val baseUrl = if (domain != "" && domain.endsWith("/")) {
            domain.substring(0, domain.length - 1)
        } else {
            domain
        }
        val requestUrl = baseUrl + "/my/account"

        val httpClient = client.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword

        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        val requestBuilder: Request.Builder
        if (method == HttpMethod.GET) {
            try {
                // toHttpUrl throws IllegalArgumentException for text that isn't an http or https
                // URL, such as a domain with no scheme; that error is reported with code 0 on the
                // calling thread, without posting to the main looper.
                val urlBuilder = requestUrl.toHttpUrl().newBuilder()
                requestBuilder = Request.Builder()
                requestBuilder.url(urlBuilder.build())
                requestBuilder.headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                listener.onError(0, e.localizedMessage)
                return
            }
        } else {
            requestBuilder = Request.Builder().url(requestUrl)
            requestBuilder.headers(headersBuilder.build())
        }

        val mediaTypeName = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }

        val requestBody: RequestBody = if (contentType == ContentType.HTML) {
            FormBody.Builder().build()
        } else {
            val json = Gson().toJson(null as Any?)
            json.toRequestBody(mediaTypeName.toMediaTypeOrNull())
        }

        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(requestBody)
            HttpMethod.PUT -> requestBuilder.put(requestBody)
            HttpMethod.DELETE -> requestBuilder.delete(requestBody)
            HttpMethod.PATCH -> requestBuilder.patch(requestBody)
        }

        // Basic credentials are sent only when both parts are set, and header() replaces any
        // Authorization value already on the builder; the API key header stays in place.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }

        // enqueue returns at once; the response arrives on an OkHttp worker thread, and
        // ErrorCallback moves the handling to the main thread.
        val call = httpClient.okHttpClient.newCall(requestBuilder.build())
        call.enqueue(ErrorCallback(httpClient, listener, contentType))
    }
}
