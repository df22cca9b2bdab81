/*
 * Sends the app's requests to a Redmine server and turns the replies into suspend results or
 * listener calls. Each fetch method reads the shared Session.account, loading it from AccountDAO
 * only when it is null. It strips one trailing slash from the account domain and appends an
 * endpoint path. It then adds the X-Redmine-API-Key header, plus a Basic Authorization header when
 * both basic ID and password are set. Finally it enqueues the OkHttp call inside suspendCoroutine,
 * so the coroutine waits until a callback object holding the continuation is resumed. Login is a
 * chain of callbacks: sendLoginRequest fetches /login, LoginCallback logs out and retries when
 * another page came back, posts the form otherwise, and CurrentUserFetcher, passed in as the
 * handler, then requests the current user. The nested okhttp3.Callback classes read the body on
 * OkHttp's thread and deliver every outcome on the main looper.
 */
package app.account.sync

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.network.ApiClient
import app.network.ApiException
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.CustomFieldWrapperDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.GroupDTO
import jp.co.valraro.redminepm.dto.GroupWrapperDTO
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.IssuePriorityWrapperDTO
import jp.co.valraro.redminepm.dto.IssueStatusDTO
import jp.co.valraro.redminepm.dto.IssueStatusWrapperDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityWrapperDTO
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.TrackerWrapperDTO
import jp.co.valraro.redminepm.dto.UserDTO
import jp.co.valraro.redminepm.dto.UserWrapperDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import util.html.HtmlUtil
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Acts as its own CoroutineScope on Dispatchers.Main, tied to the scope Job, and owns the three
 * clients that every request in this class goes through.
 */
class RedmineApi : CoroutineScope {
    /**
     * JSON endpoints are sent through apiClient.client.client, the OkHttp client inside the
     * HttpClient that apiClient holds; the response callbacks read typeAdapters from that same
     * HttpClient.
     */
    private val apiClient: ApiClient = ApiClient()
    /**
     * Built with the flag true and used for every HTML page, the login chain and avatar downloads
     * whose source was relative; public so the nested AvatarLoader can reach it through the
     * RedmineApi it is given.
     */
    val htmlClient: ApiClient = ApiClient(true)
    /**
     * In this class only AvatarLoader uses it, for avatar URLs that were already absolute or
     * protocol-relative.
     */
    val sessionClient: HttpClient = HttpClient()

    /**
     * Parent Job for the scope; because coroutineContext is recomputed on every read but always
     * combines the same Job, every coroutine launched in this scope shares it and is cancelled
     * with it.
     */
    private var scope = Job()
    /**
     * Dispatchers.Main makes coroutines launched in this scope start on the Android main thread.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + scope

    /**
     * Only fetchProjects goes through this object; every other fetch builds and enqueues its own
     * request.
     */
    val requestQueue = ProjectModel()

    /**
     * Relative paths handed to the request() methods of the clients; the fetch methods below build
     * full URLs from the account domain instead.
     */
    private val currentUserURL = "/users/current.json"
    /**
     * Also the value LoginCallback compares the reply's path with to decide whether it really got
     * the login page.
     */
    private val currentLoginURL = "/login"
    private val currentLogoutURL = "/logout"

    /**
     * No request is built here: requestQueue receives a CollectListFunction holding the
     * continuation, and the coroutine stays suspended until that object resumes it.
     */
    suspend fun fetchProjects(): ArrayList<ProjectDTO>? {
        return suspendCoroutine { continuation ->
            requestQueue.fetchProjects(CollectListFunction(continuation))
        }
    }

    /**
     * Customフィールドの情報を取得する カスタムフィールドのタイプとか情報を取得する
     */
    suspend fun fetchCustomFields(): ArrayList<CustomFieldDTO>? {
        // The continuation is resumed only by the callback object, so every path through this
        // block must end either by enqueuing a call that leads to the callback or by calling the
        // callback directly, as the URL error branch does.
        return suspendCoroutine { continuation ->
            val callback = CustomFieldsCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            // Session.account is shared by all requests; it is filled from AccountDAO.getCurrent()
            // only while null, so switching accounts means replacing Session.account, not just the
            // stored account.
            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            // When no account can be found, this plain Exception is thrown inside the
            // suspendCoroutine block before anything is enqueued, and it propagates to the caller
            // of the suspend function.
            val account = (Session.account ?: throw Exception())

            // A null apiKey still produces the header, sent with an empty value rather than left
            // out.
            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            // 末尾の "/" を取り除いてからパスを連結する
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/custom_fields.json"

            val headers = Headers.Builder()
            // add() appends, so each map entry becomes one header line; with the single key here
            // that is just the API key.
            for ((key, value) in parameters) headers.add(key, value)
            // toHttpUrl parses the string as an http or https URL and throws
            // IllegalArgumentException for anything else, for example a domain stored without its
            // scheme.
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    // A malformed URL is reported with code 0, the same code the response
                    // callbacks use for I/O failures, and nothing is sent.
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
            // The media type only matters for a JSON body; HTML requests get an empty form body
            // instead.
            val mediaType = when (contentType) {
                ContentType.JSON -> "application/json; charset=utf-8"
                ContentType.HTML -> "text/html; charset=utf-8"
                ContentType.IMAGE -> "image/jpeg;"
            }
            val body: RequestBody = if (contentType == ContentType.HTML) {
                FormBody.Builder().build()
            } else {
                // Gson writes null as the text null, which becomes the JSON body for the verbs
                // that take one.
                val json = Gson().toJson(null as Any?)
                json.toRequestBody(mediaType.toMediaTypeOrNull())
            }
            // Request.Builder methods change the builder and return it, so the verb is set without
            // assigning the result; get() attaches no body, while the other verbs take the body
            // built above.
            when (method) {
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            // header() replaces any earlier Authorization value, whereas the API key was added
            // with add(); both must be non-null for Basic credentials to be sent.
            if (basicID != null && basicPassword != null) {
                // Credentials.basic encodes ID and password with the device's default charset, so
                // non-ASCII credentials depend on that setting.
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // enqueue returns at once and runs the call on OkHttp's dispatcher thread;
            // WrapperCallback gets the callback and CustomFieldWrapperDTO as the type to read the
            // JSON reply into.
            apiClient.client.client.newCall(builder.build()).enqueue(
                WrapperCallback(apiClient.client, callback, CustomFieldWrapperDTO::class.java, contentType))
        }
    }

    /**
     * Same request steps as fetchCustomFields, aimed at groups.json; GroupsCallback holds the
     * continuation.
     */
    suspend fun fetchGroups(): ArrayList<GroupDTO>? {
        return suspendCoroutine { continuation ->
            val callback = GroupsCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            // Because this is shared state, changing Session.account between two fetches sends the
            // later one to another server with other credentials.
            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            // Only this path differs from the other JSON fetches; the domain trimming above
            // applies unchanged.
            url = "$url/groups.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // The reply is read as GroupWrapperDTO through the same generic WrapperCallback as
            // custom fields.
            apiClient.client.client.newCall(builder.build()).enqueue(
                WrapperCallback(apiClient.client, callback, GroupWrapperDTO::class.java, contentType))
        }
    }

    /**
     * 発行優先度
     */
    suspend fun fetchIssuePriorities(): ArrayList<IssuePriorityDTO>? {
        // Same request steps, reading the priority enumeration; IssuePrioritiesCallback holds the
        // continuation.
        return suspendCoroutine { continuation ->
            val callback = IssuePrioritiesCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/enumerations/issue_priorities.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // Reply read as IssuePriorityWrapperDTO by WrapperCallback.
            apiClient.client.client.newCall(builder.build()).enqueue(
                WrapperCallback(apiClient.client, callback, IssuePriorityWrapperDTO::class.java, contentType))
        }
    }

    /**
     * 発行状態
     */
    suspend fun fetchIssueStatuses(): ArrayList<IssueStatusDTO>? {
        // Same request steps; the reply goes through IssueStatusResponseCallback below instead of
        // WrapperCallback, and IssueStatusCallback holds the continuation.
        return suspendCoroutine { continuation ->
            val callback = IssueStatusCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/issue_statuses.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // IssueStatusResponseCallback parses IssueStatusWrapperDTO with the client's type
            // adapters and posts the result to the main looper.
            apiClient.client.client.newCall(builder.build()).enqueue(
                IssueStatusResponseCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * Same request steps for the time entry activity enumeration; TimeEntryActivityCallback holds
     * the continuation.
     */
    suspend fun fetchTimeEntryActivities(): ArrayList<TimeEntryActivityDTO>? {
        return suspendCoroutine { continuation ->
            val callback = TimeEntryActivityCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/enumerations/time_entry_activities.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }
            // Reply read as TimeEntryActivityWrapperDTO by WrapperCallback.
            apiClient.client.client.newCall(builder.build()).enqueue(
                WrapperCallback(apiClient.client, callback, TimeEntryActivityWrapperDTO::class.java, contentType))
        }
    }

    /**
     * 作業時間を入力する画面を取得する
     */
    suspend fun fetchTimeEntryNewPage(): String? {
        // Returns the HTML of the new time entry page as text; the request goes through
        // htmlClient, not apiClient.
        return suspendCoroutine<String?> { continuation ->

            val contentType = ContentType.HTML
            // TextCallback holds the continuation and is the listener StringCallback reports to.
            val callback = TextCallback(continuation)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/time_entries/new"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // StringCallback, not one of the nested callbacks here, handles this reply for
            // TextCallback.
            htmlClient.client.client.newCall(builder.build()).enqueue(
                    StringCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * トラッカーの一覧
     */
    suspend fun fetchTrackers(): ArrayList<TrackerDTO>? {
        // Same request steps; TrackerResponseCallback below parses the reply and TrackerCallback
        // holds the continuation.
        return suspendCoroutine { continuation ->

            val callback = TrackerCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/trackers.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // TrackerResponseCallback parses TrackerWrapperDTO and posts to the main looper.
            apiClient.client.client.newCall(builder.build()).enqueue(
                TrackerResponseCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * ユーザのリストを取得する
     */
    suspend fun fetchUsers(): ArrayList<UserDTO>? {
        // Same request steps for users.json; UserResponseCallback parses the reply and
        // UserCallback holds the continuation.
        return suspendCoroutine { continuation ->

            val callback = UserCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url/users.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // UserResponseCallback parses UserWrapperDTO with the client's type adapters.
            apiClient.client.client.newCall(builder.build()).enqueue(UserResponseCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * Fetches the new-issue HTML page of one project and returns its text through StringCallback2.
     */
    suspend fun fetchNewIssuePage(projectDTO: ProjectDTO): String? {
        return suspendCoroutine { continuation ->
            val pathFormat = "/projects/%s/issues/new/"
            // Example: identifier web-app gives /projects/web-app/issues/new/, with a trailing
            // slash; the identifier is inserted as is, so a slash inside it would add a path
            // segment.
            val path = String.format(pathFormat, projectDTO.identifier)
            val contentType = ContentType.HTML
            val callback = StringCallback2(continuation)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            // path already starts with a slash, so it is joined directly to the trimmed domain.
            url = "$url$path"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // TextResponseCallback is built with HTML, so StringCallback2 receives the raw page
            // text.
            htmlClient.client.client.newCall(builder.build()).enqueue(
                TextResponseCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * Requests a user's profile page and lets AvatarLoader save the avatar image from it;
     * AvatarLoader only ever resumes with null, so the Unit? result carries no data.
     */
    suspend fun fetchUserPage(accountDTO: AccountDTO, userDTO: UserDTO): Unit? {
        return suspendCoroutine { continuation ->
            val pathFormat = "/users/%d"
            // Example: userID 42 gives /users/42.
            val path = String.format(pathFormat, userDTO.userID)
            val contentType = ContentType.HTML
            // AvatarLoader needs this RedmineApi for its clients and the account for resolving
            // relative image paths.
            val callback = AvatarLoader(continuation, this@RedmineApi, userDTO, accountDTO)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.account === null) Session.account = AccountDAO.getCurrent()
            val account = (Session.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            url = "$url$path"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    return@suspendCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headers.build())
            }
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
                HttpMethod.GET -> builder.get()
                HttpMethod.POST -> builder.post(body)
                HttpMethod.PUT -> builder.put(body)
                HttpMethod.DELETE -> builder.delete(body)
                HttpMethod.PATCH -> builder.patch(body)
            }

            if (basicID != null && basicPassword != null) {
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // StringResponseCallback hands the page text to AvatarLoader on the main looper.
            htmlClient.client.client.newCall(builder.build()).enqueue(
                StringResponseCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * Wraps loginListener in CurrentUserFetcher (current user and master-data sync after the web
     * login) and passes that wrapper on as the handler for the login-page request. The API-key step
     * (AccountRequest) gets the bare web login: the sync needs the key that step fetches.
     */
    fun login(account: AccountDTO, loginListener: (ApiException?) -> Unit) {
        // The check is by runtime type: only an AccountRequest passes through unwrapped, so
        // anything else, even an object that wraps an AccountRequest, gets a CurrentUserFetcher
        // around it.
        sendLoginRequest(account, if (loginListener is AccountRequest) loginListener else CurrentUserFetcher(loginListener, account))
    }

    /**
     * This is not a suspend function. It enqueues a GET of /login, and results reach handler
     * through LoginCallback. The URL and credentials come from the session account, while
     * accountDTO only reaches LoginCallback. A missing account throws synchronously here.
     */
    fun sendLoginRequest(accountDTO: AccountDTO, handler: (ApiException?) -> Unit) {
        val contentType = ContentType.HTML
        val callback = LoginCallback(handler, accountDTO)
        val method = HttpMethod.GET

        val parameters = HashMap<String, String>()

        if (Session.account === null) Session.account = AccountDAO.getCurrent()
        val account = (Session.account ?: throw Exception())

        parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
        val basicID = account.basicID
        val basicPassword = account.basicPassword
        var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
        url = "$url/login"

        val headers = Headers.Builder()
        for ((key, value) in parameters) headers.add(key, value)
        val builder = if (method == HttpMethod.GET) {
            try {
                Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
            } catch (e: IllegalArgumentException) {
                // With no coroutine involved, a bad URL reaches LoginCallback.onError
                // synchronously on the calling thread, which turns it into E001001 for the
                // handler.
                callback.onError(0, e.localizedMessage)
                return
            }
        } else {
            Request.Builder().url(url).headers(headers.build())
        }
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
            HttpMethod.GET -> builder.get()
            HttpMethod.POST -> builder.post(body)
            HttpMethod.PUT -> builder.put(body)
            HttpMethod.DELETE -> builder.delete(body)
            HttpMethod.PATCH -> builder.patch(body)
        }

        if (basicID != null && basicPassword != null) {
            builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }
        // The login page is HTML, so it goes through htmlClient and is handled by LoginCallback
        // (through TextResponseCallback).
        val call = htmlClient.client.client.newCall(builder.build())
        // Because TextResponseCallback posts to the main looper, LoginCallback.onSuccess and every
        // follow-up request it starts begin on the main thread.
        call.enqueue(TextResponseCallback(htmlClient.client, callback, contentType))
    }

    /**
     * Requests the login page again and hands it, read as [contentType], to [listener].
     */
    fun loadParsed(contentType: ContentType, listener: ResponseListener<String>) {
        // Unlike sendLoginRequest, no LoginCallback is involved: listener alone gets the outcome
        // of this GET.
        htmlClient.request(listener, HttpMethod.GET, currentLoginURL, headers = null,
            params = null, body = null, contentType = contentType)
    }

    /**
     * select#[selectId] の option に [containedValue] が含まれるか調べる
     * select が見つからない場合は true を返す
     */
    fun containsOption(document: Document?, selectId: String, containedValue: Int, hasOptGroup: Boolean = false): Boolean {
        // A null document also answers true, the same as a page where the select is absent.
        if (document == null) {
            return true
        }
        val doneRatioSelect = document.select("select#$selectId")
                ?: return true
        // Only the first select with that id is examined; with none, firstOrNull gives null and
        // the method returns true.
        var optionContainer: Element = doneRatioSelect.firstOrNull() ?: return true
        if (hasOptGroup) {
            // With hasOptGroup, only the first optgroup is searched, so options in later groups
            // are never found; a select without any optgroup falls back to the select itself.
            optionContainer = optionContainer.select("optgroup").first() ?: optionContainer
        }
        val options = optionContainer.select("option")
        for (o in options) {
            // Compares as text, so containedValue 5 matches value="5" but not "05" or "5 ".
            if (containedValue.toString() == o.attr("value")) {
                return true
            }
        }
        // Reached when the select exists but no option has that value, including a select with no
        // options at all.
        return false
    }

    /**
     * Runs after the web login as the handler function: any error is replaced by E003001, and on
     * success the current user is requested as JSON and handed to AccountSyncCallback, which
     * receives this object and so its callback, account and model.
     */
    inner class CurrentUserFetcher(val callback: (ApiException?) -> Unit, val account: AccountDTO): (ApiException?) -> Unit {
        /** The RedmineApi whose fetches the sync (AccountSyncCallback) runs. */
        val model: RedmineApi get() = this@RedmineApi

        /**
         * The incoming error's code is dropped; every failure before this point ends as E003001
         * for the caller.
         */
        override fun invoke(error: ApiException?) {
            if (error != null) {
                this.callback(ApiException(ApiException.ErrorCode.E003001))
                return
            }

            // Goes through apiClient.request with the relative currentUserURL, unlike the fetch
            // methods, which build full URLs themselves.
            apiClient.request(
                callback = AccountSyncCallback(this),
                method = HttpMethod.GET,
                path = currentUserURL,
                params = null,
                headers = null,
                body = null,
                contentType = ContentType.JSON)
        }
    }

    /**
     * Handles the reply to the login page request: if another page came back, it posts a logout
     * and asks for /login again into itself; if the login page came back, it posts the login form.
     * Errors of the page and logout requests become E001001.
     */
    inner class LoginCallback(private val callback: (ApiException?) -> Unit, private val account: AccountDTO): ResponseListener<String> {
        /** What RetryCallback needs to ask for the login page again. */
        val owner: RedmineApi get() = this@RedmineApi
        val contentType = ContentType.HTML
        val listener: ResponseListener<String> get() = this

        override fun onSuccess(response: HttpResponse<String>?) {
            // A body that HtmlUtil cannot parse stops the login with E001002; return callback(...)
            // reports and leaves onSuccess in one step.
            val doc = HtmlUtil.parse(response?.body) ?: return callback(ApiException(ApiException.ErrorCode.E001002))

            val responseUrl = response?.url
            var serverURL = account.domain

            // 末尾のスラッシュを取り除く
            if (serverURL.last().toString() == "/") {
                serverURL = serverURL.substring(0, (serverURL.length - 1))
            }
            var urlPath = ""
            // A URL no longer than the server address leaves urlPath empty, which does not equal
            // /login and so takes the logout branch.
            if (responseUrl != null && responseUrl.length > serverURL.length) {
                urlPath = responseUrl.substring(serverURL.length)
            }

            // Exact match with /login; any other path, including /login followed by a query
            // string, leads to a logout and a new request.
            if (urlPath != currentLoginURL) {
                // ログイン画面以外が返った場合は一度ログアウトする
                var csrfParam: String? = null
                var csrfToken: String? = null

                // The last meta tag of each name wins; if either the csrf-param or the csrf-token
                // tag is missing, the logout is posted without a token.
                val metas = doc.select("meta")
                for (meta in metas) {
                    if (meta.attr("name") == "csrf-param") {
                        csrfParam = meta.attr("content")
                    } else if (meta.attr("name") == "csrf-token") {
                        csrfToken = meta.attr("content")
                    }
                }

                val params = HashMap<String, String>()
                if (csrfToken != null && csrfParam != null) {
                    params[csrfParam] = csrfToken
                }
                // The logout is a form POST carrying the token pair; its errors go to
                // LoginCallback.onError and so become E001001.
                htmlClient.request(object : ResponseListener<String> {
                    override fun onSuccess(response: HttpResponse<String>?) {
                        // ログアウト後にログイン画面を取得し直す
                        htmlClient.request(this@LoginCallback, HttpMethod.GET, currentLoginURL, headers = null,
                            params = null, body = null, contentType = ContentType.HTML);
                    }

                    override fun onError(code: Int, message: String?) {
                        this@LoginCallback.onError(code, message)
                    }
                }, HttpMethod.POST, currentLogoutURL, headers = null,
                    params = params, body = null, contentType = ContentType.HTML);
                // Stops here so the login form is never posted from a page that is not the login
                // page.
                return
            }

            // The last input named authenticity_token wins; without one the form is still posted,
            // just without that field.
            val targets = doc.select("input")
            var authenticityToken: String? = null

            for (target in targets) {
                if (target.attr("name") == "authenticity_token") {
                    authenticityToken = target.attr("value")
                }
            }

            val params = HashMap<String, String>()
            // A null loginID or password leaves that field out rather than sending it empty.
            account.loginID?.let { params.put("username", it) }
            account.password?.let { params.put("password", it) }
            // Example: loginID u and password p with token t post username=u, password=p,
            // autologin=1, login= (empty) and authenticity_token=t.
            params["autologin"] = "1"
            params["login"] = ""
            if (authenticityToken != null) {
                params["authenticity_token"] = authenticityToken
            }

            // FlashErrorCallback receives the handler given to sendLoginRequest, so what it
            // reports decides how the login ends, and thus whether CurrentUserFetcher starts the
            // current user request.
            htmlClient.request(FlashErrorCallback(callback), HttpMethod.POST, currentLoginURL, headers = null,
                params = params, body = null, contentType = ContentType.HTML);
        }

        /**
         * Code and message are both dropped; every error here is reported as E001001.
         */
        override fun onError(code: Int, message: String?) {
            callback(ApiException(ApiException.ErrorCode.E001001))
        }
    }

    /**
     * Takes the first image with a src under an h2 on the user page, makes its address absolute
     * and downloads it into the app's private images directory as icons/<accountID>/<userID>.jpg.
     * Each path resumes the continuation with null, directly or from the download's completion
     * lambda.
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

        override fun onSuccess(response: HttpResponse<String>?) {
            // When parsing gives null there is nothing to search, and the load ends without an
            // avatar.
            var doc: Element? = HtmlUtil.parse(response?.body)
            if (doc == null) {
                callback.resume(null)
                return
            }
            var list: Elements? = doc.select("h2 img")
            if (list == null) {
                callback.resume(null)
                return
            }

            // Only the first img under an h2 that has a src counts; with none, src is empty and
            // the blank check below ends the load.
            var src: String = list.firstOrNull { element -> element.hasAttr("src") }
                ?.attr("src") ?: ""

            // A src of spaces only is treated like a missing one.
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
                        // A domain without a scheme leaves src unchanged and relative false, so
                        // the src goes to sessionClient exactly as the page gave it.
                        if (uri.scheme != null) {

                            val parse = Uri.parse(account.domain)
                            // port is -1 when the domain names none, and then no :port is added.
                            src = "${parse.scheme}://${parse.host}${if (parse.port != -1) ":${parse.port}" else ""}${src}"
                            relative = true
                        }
                    } else {
                        src = account.domain + src
                    }
                } else {
                    src = "https:" + src
                }
            }
            // 画像をローカルに保存する
            val dir: File = ContextWrapper(AppApplication.appContext)
                .getDir("images", Context.MODE_PRIVATE)

            // Example: accountID 3 and userID 42 give icons/3/ and 42.jpg, so icons are kept per
            // account and a later download for the same user uses the same file name.
            val path = String.format("icons/%d/", user.accountID)
            val saveDir: String = File(dir, path).toString()
            val filename = String.format("%d.jpg", user.userID)

            // Only sources resolved against the account's own server use htmlClient.downloadFile;
            // absolute and protocol-relative ones use sessionClient.download.
            if (relative) {
                val headers: Map<String, String> = HashMap()
                redmineApi.htmlClient.downloadFile(
                    src, saveDir, filename, headers
                ) { callback.resume(null) }
            } else {
                redmineApi.sessionClient.download(
                    src, saveDir, filename, HashMap(), null, null
                ) { callback.resume(null) }
            }
        }

        /**
         * Errors also resume with null, so fetchUserPage cannot tell a failed request from a page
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
        /**
         * I/O failures are reported with code 0 and the exception message, posted to the main
         * looper like every other outcome.
         */
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { -> listener.onError(0, e.message) }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read here, on OkHttp's thread, because string() blocks and consumes the
            // body; a read failure is routed through onFailure.
            val rawBody: String? = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            // From here on everything runs on the main looper, so listener methods are always
            // called on the main thread.
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    // This local contentType is the reply's media type and shadows the
                    // constructor's contentType only inside this block.
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String = try {
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            ""
                        }
                        if (!error.isBlank()) {
                            message = error
                        }
                    }
                    // Example: a 422 reply with a JSON body gives onError(422, the ErrorDTO text),
                    // while a 404 HTML page gives onError(404, null).
                    listener.onError(response.code, message)
                    return@post
                }
                val request = response.request
                val url = request.url.toString()
                // A successful reply with a body goes to onSuccess; one without a body still
                // succeeds, with null as body and raw body.
                if (rawBody != null) {
                    val body: String
                    var data: HttpResponse<String>? = null
                    if (contentType == ContentType.JSON) {
                        // A new Gson is built for each reply, using lower_case_with_underscores
                        // naming and every type adapter registered on the client.
                        val builder = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        for ((type, adapter) in client.typeAdapters) {
                            builder.registerTypeAdapter(type, adapter)
                        }
                        val gson = builder.create()
                        try {
                            // In JSON mode the body "abc" in quotes yields abc, while an object or
                            // array is handed on as the body's text. Text that is no JSON is
                            // reported through onError with the response's success code.
                            body = jsonText(gson, rawBody)!!
                            data = HttpResponse(body, rawBody, response.code, url)
                        } catch (e: JsonParseException) {
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        // For HTML the raw text serves as both the body and the raw body.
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
     * Same handling as TextResponseCallback: failures and non-2xx codes go to onError, and the
     * page text, or the JSON text when built for JSON, goes to onSuccess on the main looper.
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
            val rawBody: String? = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            // Everything inside runs on the main looper, so AvatarLoader starts its downloads from
            // the main thread.
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String = try {
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            ""
                        }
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
                            // Parse failures are reported with the success code of the reply and
                            // the parser's message, not with code 0.
                            body = jsonText(gson, rawBody)!!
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
     * Same reply handling as the other callbacks, but a JSON body is parsed into TrackerWrapperDTO
     * before it reaches the listener.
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
            val rawBody: String? = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String = try {
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            ""
                        }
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
                            // Gson gives null rather than throwing for an empty or blank body, and
                            // that null is passed on as the body.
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
     * Same reply handling, parsing a JSON body into IssueStatusWrapperDTO for the listener.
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
            val rawBody: String? = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String = try {
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            ""
                        }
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
                            // Only JsonParseException is caught, so a reply in the wrong shape is
                            // reported through onError with the reply's success code.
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
     * Same reply handling, parsing a JSON body into UserWrapperDTO for the listener.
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
            val rawBody: String? = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post { ->
                if (!response.isSuccessful) {
                    var message: String? = null
                    val contentType = response.body?.contentType()
                    if (contentType != null && contentType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                        val error: String = try {
                            Gson().fromJson<ErrorDTO>(rawBody, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            ""
                        }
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
                            // The field naming policy turns snake_case JSON keys into camelCase
                            // field names, so a key like first_name fills a field named firstName.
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
