/*
 * Gets an account's API key by reading it from the server's HTML pages. ApiKeyFetcher receives a
 * parsed page first. If that page has no key, it requests /my/api_key through SudoLoginCallback,
 * which either reads the key from the page or posts a form with the stored password and
 * authenticity token. HtmlCallback then reads the page returned by that post. Each stage ends by
 * passing the key or a distinct ApiException code to context.listener. The file-level sendRequest
 * builds the OkHttp request from the session account, sends it asynchronously and hands its
 * outcome back on the main thread.
 */
package app.account.sync

import app.network.ContentType
import app.network.ApiException
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import app.network.ApiClient
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import android.os.Handler
import android.os.Looper
import util.html.HtmlUtil
import java.io.IOException
import java.nio.charset.Charset

/**
 * Entry stage of the chain. It holds the AccountRequest whose listener gets the final result and
 * whose manager and account data the later stages use.
 */
class ApiKeyFetcher(
    val context: AccountRequest,
) : ResponseListener<String> {

    /**
     * A missing or empty #api-access-key text falls through to the /my/api_key request instead of
     * failing. Only a body that HtmlUtil cannot parse fails here, with E002002.
     */
    override fun onSuccess(response: HttpResponse<String>?) {
        val element = HtmlUtil.parse(response?.body)
        if (element != null) {
            val apiKey = element.getElementById("api-access-key")?.text()
            if (apiKey != null && apiKey != "") {
                context.listener(
                    apiKey,
                    null,
                )
            } else {
                sendRequest(
                    apiClient = context.manager.htmlClient,
                    contentType = ContentType.HTML,
                    callback = SudoLoginCallback(
                        outer = this,
                    ),
                    httpMethod = HttpMethod.GET,
                    httpPath = "/my/api_key",
                    params = null,
                )
            }
        } else {
            context.listener(
                null,
                ApiException(ApiException.ErrorCode.E002002),
            )
        }
    }

    /**
     * Any failure of the incoming response maps to E002001, whatever its code or message, and
     * nothing is retried.
     */
    override fun onError(code: Int, message: String?) {
        context.listener(
            null,
            ApiException(ApiException.ErrorCode.E002001),
        )
    }

    /**
     * Reads the API key from the page, or asks for it again with the sudo password
     * and the page's authenticity token.
     */
    private class SudoLoginCallback(
        val outer: ApiKeyFetcher,
    ) : ResponseListener<String> {
        /**
         * Written here or by HtmlCallback through its outer reference, so both stages share one
         * slot for the key they find.
         */
        var apiKeyHolder: String? = null

        override fun onSuccess(response: HttpResponse<String>?) {
            val element = HtmlUtil.parse(response?.body)
            if (element != null) {
                val contentsElement = element.getElementById("content")
                var authenticityToken: String? = null
                if (contentsElement != null) {
                    // A pre element inside #content is taken as the key already shown, so no
                    // password step is needed and the chain ends here.
                    val preElement = contentsElement.select("pre").firstOrNull()
                    if (preElement != null) {
                        apiKeyHolder = preElement.text()
                        outer.context.listener(
                            apiKeyHolder,
                            null,
                        )
                        return
                    }
                    // Only the first authenticity_token input is used. If #content is absent, the
                    // token stays null and the form is sent without it.
                    val inputElement = contentsElement.select("input[name='authenticity_token']").firstOrNull()
                    authenticityToken = inputElement?.attr("value")
                }
                // Fields for the password POST. A field whose source value is null is left out
                // rather than sent empty.
                val additionalParams = HashMap<String, String>()
                additionalParams["_method"] = "GET"
                outer.context.accountDto.password?.let {
                    additionalParams["sudo_password"] = it
                }
                additionalParams["commit"] = "Submit"
                additionalParams["utf8"] = "\u2713"
                authenticityToken?.let {
                    additionalParams["authenticity_token"] = it
                }
                // Using ContentType.HTML makes sendRequest encode these fields as a form body
                // rather than JSON.
                sendRequest(
                    apiClient = outer.context.manager.htmlClient,
                    contentType = ContentType.HTML,
                    callback = HtmlCallback(
                        outer = this,
                    ),
                    httpMethod = HttpMethod.POST,
                    httpPath = "/my/api_key",
                    params = additionalParams,
                )
            } else {
                // E002004 means the /my/api_key page could not be parsed.
                outer.context.listener(
                    null,
                    ApiException(ApiException.ErrorCode.E002004),
                )
            }
        }

        /**
         * E002003 covers every failure of the /my/api_key GET.
         */
        override fun onError(code: Int, message: String?) {
            outer.context.listener(
                null,
                ApiException(ApiException.ErrorCode.E002003),
            )
        }
    }

    /**
     * Last stage of the chain. It reads the key from the page returned by the password POST.
     */
    private class HtmlCallback(
        private val outer: SudoLoginCallback,
    ) : ResponseListener<String> {

        /**
         * No further request is made here. A page without a pre inside #content ends in E002007,
         * and an unparseable page ends in E002006.
         */
        override fun onSuccess(response: HttpResponse<String>?) {
            val element = HtmlUtil.parse(response?.body)
            if (element != null) {
                val contentsElement = element.getElementById("content")
                if (contentsElement != null) {
                    val preElement = contentsElement.select("pre").firstOrNull()
                    if (preElement != null) {
                        outer.apiKeyHolder = preElement.text()
                        outer.outer.context.listener(
                            outer.apiKeyHolder,
                            null,
                        )
                        return
                    }
                }
                outer.outer.context.listener(
                    null,
                    ApiException(ApiException.ErrorCode.E002007),
                )
            } else {
                outer.outer.context.listener(
                    null,
                    ApiException(ApiException.ErrorCode.E002006),
                )
            }
        }

        /**
         * E002005 covers every failure of the password POST itself.
         */
        override fun onError(code: Int, message: String?) {
            outer.outer.context.listener(
                null,
                ApiException(ApiException.ErrorCode.E002005),
            )
        }
    }
}

/**
 * Sends a request to the current account's server and delivers the result to
 * [callback] on the main thread.
 */
private fun sendRequest(
    apiClient: ApiClient,
    contentType: ContentType,
    callback: ResponseListener<String>,
    httpMethod: HttpMethod,
    httpPath: String,
    params: Map<String, String>?,
) {
    val headers = HashMap<String, String>()
    // Loads the current account into Session only when it is not already set, so later calls reuse
    // it.
    if (Session.account == null) {
        Session.account = AccountDAO.getCurrent()
    }
    // With no account from either source, this throws a plain Exception instead of reporting
    // through the callback.
    val account = Session.account ?: throw Exception()
    // The account's stored key goes out on every request, or an empty value if the account has
    // none yet.
    headers["X-Redmine-API-Key"] = account.apiKey ?: ""
    val domain = account.domain
    // Avoid a double slash between the domain and the path
    val url = if (domain != null && domain.endsWith("/")) {
        // For example, a domain "x/" with path "/my/api_key" gives "x/my/api_key".
        domain.substring(0, domain.length - 1) + httpPath
    } else {
        account.domain + httpPath
    }
    val httpClient = apiClient.client
    // Both credentials must be non-null for the Authorization header to be set further down.
    val basicID = Session.account?.basicID
    val basicPassword = Session.account?.basicPassword
    val headersBuilder = Headers.Builder()
    for ((key, value) in headers) {
        headersBuilder.add(key, value)
    }
    // Only GET puts params into the query string. Parsing the URL first lets a malformed domain be
    // reported instead of thrown.
    val requestBuilder = if (httpMethod == HttpMethod.GET) {
        try {
            val urlBuilder = url.toHttpUrl().newBuilder()
            params?.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
            Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
        } catch (e: IllegalArgumentException) {
            // This error reaches the callback synchronously on the caller's thread, unlike the
            // errors posted to the main looper below.
            callback.onError(0, e.localizedMessage)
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
    // HTML requests carry params as a form-encoded body. Other types serialise the whole map with
    // Gson, so null params become the JSON text null.
    val body: RequestBody = if (contentType == ContentType.HTML) {
        val formBuilder = FormBody.Builder()
        params?.forEach { (key, value) -> formBuilder.add(key, value) }
        formBuilder.build()
    } else {
        val json = Gson().toJson(params)
        json.toRequestBody(mediaType.toMediaTypeOrNull())
    }
    // The body is built for every method, but GET does not use it. DELETE and PATCH send it the
    // same way POST and PUT do.
    when (httpMethod) {
        HttpMethod.GET -> requestBuilder.get()
        HttpMethod.POST -> requestBuilder.post(body)
        HttpMethod.PUT -> requestBuilder.put(body)
        HttpMethod.DELETE -> requestBuilder.delete(body)
        HttpMethod.PATCH -> requestBuilder.patch(body)
    }
    // header() replaces any earlier Authorization value instead of adding a second one.
    if (basicID != null && basicPassword != null) {
        requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
    }
    // enqueue runs the call on OkHttp's own threads. Every outcome from here on is reposted to the
    // main looper before the callback sees it.
    httpClient.okHttpClient.newCall(requestBuilder.build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read on the network thread. A read failure is reported with code 0, the
            // same as a transport failure.
            val responseBody = try {
                response.body?.string()
            } catch (e: IOException) {
                Handler(Looper.getMainLooper()).post {
                    callback.onError(0, e.message)
                }
                return
            }
            Handler(Looper.getMainLooper()).post {
                if (!response.isSuccessful) {
                    var errorMessage: String? = null
                    // An error body becomes the message only when its subtype contains "json" and
                    // it is not blank. A parse failure yields empty text, so the message stays
                    // null in that case too.
                    val contentTypeName = response.body?.contentType()?.subtype
                    if (contentTypeName != null && contentTypeName.lowercase().contains("json")) {
                        if (responseBody != null && responseBody.trim() != "") {
                            val error = try {
                                Gson().fromJson(responseBody, ErrorDTO::class.java).toString()
                            } catch (e: JsonParseException) {
                                ""
                            }
                            if (!error.isBlank()) {
                                errorMessage = error
                            }
                        }
                    }
                    callback.onError(response.code, errorMessage)
                    return@post
                }
                val requestUrl = response.request.url.toString()
                if (responseBody != null) {
                    // JSON bodies go through jsonText using a Gson with lower-case,
                    // underscore-separated field names plus every adapter registered on the
                    // client.
                    val result = if (contentType == ContentType.JSON) {
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((adapterType, adapter) in httpClient.typeAdapters) {
                            gsonBuilder.registerTypeAdapter(adapterType, adapter)
                        }
                        val gson = gsonBuilder.create()
                        val parsed = try {
                            jsonText(gson, responseBody)
                        } catch (e: JsonParseException) {
                            // A parse failure is reported with the HTTP status, so onError can
                            // receive a success code such as 200.
                            callback.onError(response.code, e.localizedMessage)
                            return@post
                        }
                        HttpResponse<String>(parsed, responseBody, response.code, requestUrl)
                    } else {
                        // Non-JSON types pass the raw text as both the parsed result and the body.
                        HttpResponse<String>(responseBody, responseBody, response.code, requestUrl)
                    }
                    callback.onSuccess(result)
                } else {
                    // A successful response with no body still counts as success, delivered with
                    // null content.
                    callback.onSuccess(HttpResponse<String>(null, null, response.code, requestUrl))
                }
            }
        }
    })
}
