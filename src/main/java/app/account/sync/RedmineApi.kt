package app.account.sync

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import e.a.s1
import app.network.ApiClient
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.IssueStatusWrapperDTO
import jp.co.valraro.redminepm.dto.TrackerWrapperDTO
import jp.co.valraro.redminepm.dto.UserDTO
import jp.co.valraro.redminepm.dto.UserWrapperDTO
import okhttp3.Call
import okhttp3.Response
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * `htmlClient` and `sessionClient` must be assigned before an AvatarLoader reaches its download
 * step. Otherwise reading them throws UninitializedPropertyAccessException.
 */
class RedmineApi {
    lateinit var htmlClient: ApiClient
    lateinit var sessionClient: HttpClient

    /**
     * Loads a user's avatar by finding its image on the fetched HTML page, saving it locally, and
     * then resuming the waiting coroutine.
     */
    class AvatarLoader : ResponseListener<String> {
        private val callback: Continuation<Unit?>
        private val redmineApi: RedmineApi
        private val user: UserDTO
        private val account: AccountDTO

        constructor(callback: Continuation<Unit?>, redmineClient: RedmineApi, user: UserDTO, account: AccountDTO) {
            this.callback = callback
            redmineApi = redmineClient
            this.user = user
            this.account = account
        }

        /**
         * Every exit from this method must resume `callback` exactly once, either directly or from
         * a download's completion. A Continuation resumed twice throws IllegalStateException, and
         * one never resumed leaves the caller suspended.
         */
        override fun onSuccess(response: HttpResponse<String>?) {
            var doc: Element? = s1.d(response?.body)
            if (doc == null) {
                callback.resume(null)
                return
            }
            var list: Elements? = doc.select("h2 img")
            if (list == null) {
                callback.resume(null)
                return
            }

            // Only the first img under an h2 that carries a src attribute is used.
            var src: String = list.firstOrNull { element -> element.hasAttr("src") }
                ?.attr("src") ?: ""

            // A missing or blank src means the page shows no avatar image. The loader finishes
            // with null and writes nothing.
            if (src.trim() == "") {
                callback.resume(null)
                return
            }

            var relative = false
            if (!src.startsWith("https://") && !src.startsWith("http://")) {
                if (!src.startsWith("//www.gravatar.com/")) {
                    // {app:domain}{$href}
                    val uri = Uri.parse(account.domain)
                    if (uri != null) {
                        if (uri.scheme != null) {

                            val parse = Uri.parse(Session.getAccount()?.domain)
                            src = "${parse.scheme}://${parse.host}${src}"
                            relative = true
                        }
                    } else {
                        src = account.domain + src
                    }
                } else {
                    // Protocol-relative gravatar URLs have no scheme, so https is prefixed before
                    // they are downloaded.
                    src = "https:" + src
                }
            }
            // 画像をローカルに保存する
            val dir: File = ContextWrapper(AppApplication.appContext)
                .getDir("images", Context.MODE_PRIVATE)

            // The avatar is stored in the app-private "images" directory as
            // icons/<accountID>/<userID>.jpg. For example, accountID 3 and userID 12 give
            // icons/3/12.jpg. Both IDs must be integral for %d, or String.format throws.
            val path = String.format("icons/%d/", user.accountID)
            val saveDir: String = File(dir, path).toString()
            val filename = String.format("%d.jpg", user.userID)

            // Relative sources, resolved against the account host, go through `htmlClient` with no
            // extra headers. Absolute sources, including gravatar, go through `sessionClient`.
            // Either way the continuation resumes with null once the download callback fires.
            if (relative) {
                val headers: Map<String, String> = HashMap()
                redmineApi.htmlClient.downloadFile(
                    src, saveDir, filename, headers
                ) { callback.resume(null) }
            } else {
                redmineApi.sessionClient.download(
                    src, saveDir, filename
                ) { callback.resume(null) }
            }
        }

        /**
         * Failures resume with null rather than an exception, so the suspended caller continues
         * without an avatar.
         */
        override fun onError(code: Int, message: String?) {
            callback.resume(null)
        }
    }

    /**
     * リクエストの仕様に関わらず、文字列として取得できるようにしたレスポンス用のコールバック
     *
     */
    class TextResponseCallback(
        private val client: HttpClient,
        private val listener: ResponseListener<String>,
        private val contentType: ContentType
    ) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            // There is no HTTP status on a transport failure, so 0 is passed as the code.
            Handler(Looper.getMainLooper()).post { -> listener.onError(0, e.message) }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read here on the OkHttp thread, before posting, because string() does
            // blocking I/O and a body can be consumed only once. The main-thread block below uses
            // only the copy in `rawBody`.
            val rawBody: String? = response.body?.string()
            // All listener calls are posted to the main looper, so listeners may touch UI state.
            // They run after this method returns.
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    // In this branch the local `contentType` is the response's media type, which
                    // shadows the constructor's requested ContentType. A server error message is
                    // taken only from a non-blank body whose subtype is json. Otherwise onError
                    // receives a null message.
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String =
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                if (rawBody != null) {
                    val body: String
                    var data: HttpResponse<String>? = null
                    // JSON bodies are read with snake_case field naming plus every adapter
                    // registered on `client`. A new Gson is built for each response, so adapters
                    // added to `client` later still apply.
                    if (contentType == ContentType.JSON) {
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        try {
                            // In JSON mode the whole body must be a JSON string literal. The body
                            // "abc" in quotes yields abc, while an object or array fails to parse
                            // and is reported through onError with the response's success code.
                            body = gson.fromJson(rawBody, String::class.java)
                            data = HttpResponse(body, rawBody, response.code, url)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        // Any non-JSON content type passes the text through unchanged as both the
                        // typed body and the raw body.
                        data = HttpResponse(rawBody, rawBody, response.code, url)
                    }
                    listener.onSuccess(data)
                } else {
                    // レスポンスボディなし
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }

    /**
     * Same flow as TextResponseCallback. A JSON parse failure stops before any HttpResponse is
     * built, so onSuccess never sees partial data.
     */
    class StringResponseCallback(
        private val client: HttpClient,
        private val listener: ResponseListener<String>,
        private val contentType: ContentType
    ) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { ->
                listener.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val rawBody: String? = response.body?.string()
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String =
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                if (rawBody != null) {
                    val data: HttpResponse<String>
                    if (contentType == ContentType.JSON) {
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        val body: String
                        try {
                            body = gson.fromJson(rawBody, String::class.java)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                        data = HttpResponse(body, rawBody, response.code, url)
                    } else {
                        data = HttpResponse(rawBody, rawBody, response.code, url)
                    }
                    listener.onSuccess(data)
                } else {
                    // レスポンスボディなし
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }

    /**
     * The error and main-thread handling matches the string callbacks. In JSON mode the body is
     * parsed into TrackerWrapperDTO using the client's adapters.
     */
    class TrackerResponseCallback(
        private val client: HttpClient,
        private val listener: ResponseListener<TrackerWrapperDTO>,
        private val contentType: ContentType
    ) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { -> listener.onError(0, e.message) }
        }

        override fun onResponse(call: Call, response: Response) {
            val rawBody: String? = response.body?.string()
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String =
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                if (rawBody != null) {
                    val body: TrackerWrapperDTO
                    var data: HttpResponse<TrackerWrapperDTO>? = null
                    if (contentType == ContentType.JSON) {
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        try {
                            body = gson.fromJson(rawBody, TrackerWrapperDTO::class.java)
                            data = HttpResponse(body, rawBody, response.code, url)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        data = HttpResponse(rawBody as TrackerWrapperDTO, rawBody, response.code, url)
                    }
                    listener.onSuccess(data)
                } else {
                    // レスポンスボディなし
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }

    /**
     * The error and main-thread handling matches the string callbacks. In JSON mode the body is
     * parsed into IssueStatusWrapperDTO using the client's adapters.
     */
    class IssueStatusResponseCallback(
        private val client: HttpClient,
        private val listener: ResponseListener<IssueStatusWrapperDTO>,
        private val contentType: ContentType
    ) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { -> listener.onError(0, e.message) }
        }

        override fun onResponse(call: Call, response: Response) {
            val rawBody: String? = response.body?.string()
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String =
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                if (rawBody != null) {
                    val body: IssueStatusWrapperDTO
                    var data: HttpResponse<IssueStatusWrapperDTO>? = null
                    if (contentType == ContentType.JSON) {
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        try {
                            body = gson.fromJson(rawBody, IssueStatusWrapperDTO::class.java)
                            data = HttpResponse(body, rawBody, response.code, url)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        data = HttpResponse(rawBody as IssueStatusWrapperDTO, rawBody, response.code, url)
                    }
                    listener.onSuccess(data)
                } else {
                    // レスポンスボディなし
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }

    /**
     * The error and main-thread handling matches the string callbacks. In JSON mode the body is
     * parsed into UserWrapperDTO using the client's adapters.
     */
    class UserResponseCallback(
        private val client: HttpClient,
        private val listener: ResponseListener<UserWrapperDTO>,
        private val contentType: ContentType
    ) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { -> listener.onError(0, e.message) }
        }

        override fun onResponse(call: Call, response: Response) {
            val rawBody: String? = response.body?.string()
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String =
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                if (rawBody != null) {
                    val body: UserWrapperDTO
                    var data: HttpResponse<UserWrapperDTO>? = null
                    if (contentType == ContentType.JSON) {
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        try {
                            body = gson.fromJson(rawBody, UserWrapperDTO::class.java)
                            data = HttpResponse(body, rawBody, response.code, url)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        data = HttpResponse(rawBody as UserWrapperDTO, rawBody, response.code, url)
                    }
                    listener.onSuccess(data)
                } else {
                    // レスポンスボディなし
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }
}
