package app.network

import app.account.sync.WrapperCallback
import com.google.gson.Gson
import jp.co.valraro.redminepm.dto.AccountDAO
import okhttp3.Call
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
 * Holds the [HttpClient] for requests to the current account's server; with [useCookies] it keeps the web-login session.
 */
class ApiClient(useCookies: Boolean = false) {
    val client: HttpClient = HttpClient(useCookies)

    /**
     * Downloads [url] into [downloadDir]/[fileName] with [headers] and the account's Basic auth, then runs [completion].
     */
    fun downloadFile(url: String, downloadDir: String, fileName: String, headers: Map<String, String>, completion: () -> Unit) {
        val account = Session.account
        client.download(url, downloadDir, fileName, HashMap(headers), account?.basicID, account?.basicPassword, completion)
    }

    /**
     * Sends [method] [path] to the session account's server ([params] as query for GET, else as form or JSON body)
     * and hands the answer, read as [T], to [callback] on the main thread.
     */
    inline fun <reified T> request(callback: ResponseListener<T>, method: HttpMethod, path: String, params: Map<String, String>?,
                                   headers: Map<String, String>?, body: Any?, contentType: ContentType) {
        val call = newCall(method, path, params, headers, body, contentType) { message -> callback.onError(0, message) } ?: return
        call.enqueue(WrapperCallback(client, callback, T::class.java, contentType))
    }

    /**
     * Builds the call of [request]; a URL that cannot be parsed goes to [onBadUrl] and gives null.
     */
    @PublishedApi
    internal fun newCall(method: HttpMethod, path: String, params: Map<String, String>?, headers: Map<String, String>?,
                         body: Any?, contentType: ContentType, onBadUrl: (String?) -> Unit): Call? {
        if (Session.account == null) Session.account = AccountDAO.getCurrent()
        val account = Session.account ?: throw Exception()
        val headersBuilder = Headers.Builder()
        headersBuilder.add("X-Redmine-API-Key", account.apiKey)
        headers?.forEach { (key, value) -> headersBuilder.add(key, value) }
        val url = account.domain.removeSuffix("/") + path
        val requestBuilder = try {
            val urlBuilder = url.toHttpUrl().newBuilder()
            if (method == HttpMethod.GET) params?.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
            Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
        } catch (e: IllegalArgumentException) {
            onBadUrl(e.localizedMessage)
            return null
        }
        val requestBody: RequestBody = if (contentType == ContentType.HTML) {
            val formBuilder = FormBody.Builder()
            params?.forEach { (key, value) -> formBuilder.add(key, value) }
            formBuilder.build()
        } else {
            Gson().toJson(body ?: params).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(requestBody)
            HttpMethod.PUT -> requestBuilder.put(requestBody)
            HttpMethod.DELETE -> requestBuilder.delete(requestBody)
            HttpMethod.PATCH -> requestBuilder.patch(requestBody)
        }
        val basicID = account.basicID
        val basicPassword = account.basicPassword
        if (basicID != null && basicPassword != null) {
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }
        return client.client.newCall(requestBuilder.build())
    }
}
