package app.account.sync

import app.network.ApiClient
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpMethod
import app.network.Session
import app.network.ApiException
import com.google.gson.Gson
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.GroupDTO
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.IssueStatusDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.UserDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine

/**
 * Wraps Redmine REST and HTML page requests for the account held in Session. Each suspend fetch
 * builds an OkHttp request, enqueues it, and suspends until its paired callback completes the
 * continuation.
 */
class RedmineApi : CoroutineScope {
    private val apiClient: ApiClient = ApiClient()
    /**
     * A separate client for HTML page requests. The JSON endpoints go through apiClient.
     */
    private val htmlClient: ApiClient = ApiClient(true)
    private val sessionClient: HttpClient = HttpClient()

    private var scope = Job()
    /**
     * Coroutines launched from this object run on the main thread and are children of scope.
     * Cancelling that one Job cancels all of them.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + scope

    val requestQueue = ProjectModel()

    /**
     * Delegates to requestQueue. The result arrives when CollectListFunction resumes the
     * continuation.
     */
    suspend fun fetchProjects(): ArrayList<ProjectDTO> {
        return suspendCoroutine { continuation ->
            requestQueue.fetchProjects(CollectListFunction(continuation))
        }
    }

    /**
     * Customフィールドの情報を取得する カスタムフィールドのタイプとか情報を取得する
     */
    suspend fun fetchCustomFields(): ArrayList<CustomFieldDTO> {
        // GETs custom_fields.json with the API key header and optional Basic auth. The list is
        // delivered through CustomFieldsCallback.
        return suspendCoroutine { continuation ->
            val callback = CustomFieldsCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            // The current account is loaded once and kept in the session for later calls. If none
            // is stored there either, the plain Exception thrown next escapes the suspending call
            // to the caller.
            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

            // The API key header is always sent. When the account has no key, it carries an empty
            // value.
            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            // 末尾の "/" を取り除いてからパスを連結する
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
            // Only one trailing slash is removed. A domain ending in "redmine/" gives
            // "redmine/custom_fields.json", while one ending in "redmine//" would keep a single
            // slash before the path.
            url = "$url/custom_fields.json"

            val headers = Headers.Builder()
            for ((key, value) in parameters) headers.add(key, value)
            val builder = if (method == HttpMethod.GET) {
                try {
                    // toHttpUrl throws IllegalArgumentException for a domain that is not an
                    // absolute http or https URL, such as one with no scheme. The error goes to
                    // the callback with code 0, since there is no HTTP status, and no request is
                    // sent.
                    Request.Builder().url(url.toHttpUrl().newBuilder().build()).headers(headers.build())
                } catch (e: IllegalArgumentException) {
                    callback.onError(0, e.localizedMessage)
                    // This leaves the suspendCoroutine block without enqueueing anything. The
                    // coroutine continues only if the callback's onError resumes the continuation.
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
                // Gson serialises a null reference as the text "null", so a JSON body is exactly
                // that four-character payload.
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
                // This must come after the Headers block, because Request.Builder.headers replaces
                // every header set before it. header() also replaces any earlier Authorization
                // value. Basic auth is added only when both ID and password are non-null, and they
                // are encoded with the platform default charset.
                builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }

            // enqueue runs the call asynchronously on OkHttp's own threads. The wrapper receives
            // the underlying client, the callback and the content type.
            apiClient.client.client.newCall(builder.build()).enqueue(
                CustomFieldWrapperCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * Same request shape as fetchCustomFields, against groups.json. The result comes through
     * GroupsCallback.
     */
    suspend fun fetchGroups(): ArrayList<GroupDTO> {
        return suspendCoroutine { continuation ->
            val callback = GroupsCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

            parameters["X-Redmine-API-Key"] = account.apiKey ?: ""
            val basicID = account.basicID
            val basicPassword = account.basicPassword
            var url = if (account.domain.endsWith("/")) account.domain.substring(0, account.domain.length - 1) else account.domain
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

            apiClient.client.client.newCall(builder.build()).enqueue(
                GroupWrapperCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * 発行優先度
     */
    suspend fun fetchIssuePriorities(): ArrayList<IssuePriorityDTO> {
        // Same request shape as fetchCustomFields, against enumerations/issue_priorities.json. The
        // result comes through IssuePrioritiesCallback.
        return suspendCoroutine { continuation ->
            val callback = IssuePrioritiesCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            apiClient.client.client.newCall(builder.build()).enqueue(
                IssuePriorityWrapperCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * 発行状態
     */
    suspend fun fetchIssueStatuses(): ArrayList<IssueStatusDTO> {
        // Same request shape as fetchCustomFields, against issue_statuses.json. The result comes
        // through IssueStatusCallback.
        return suspendCoroutine { continuation ->
            val callback = IssueStatusCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            apiClient.client.client.newCall(builder.build()).enqueue(
                IssueStatusResponseCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * Same request shape as fetchCustomFields, against enumerations/time_entry_activities.json.
     * The result comes through TimeEntryActivityCallback.
     */
    suspend fun fetchTimeEntryActivities(): ArrayList<TimeEntryActivityDTO> {
        return suspendCoroutine { continuation ->
            val callback = TimeEntryActivityCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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
            apiClient.client.client.newCall(builder.build()).enqueue(
                TimeEntryActivityWrapperCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * 作業時間を入力する画面を取得する
     */
    suspend fun fetchTimeEntryNewPage(): String {
        // Fetches the HTML at time_entries/new through htmlClient rather than apiClient. The page
        // text comes back through TextCallback.
        return suspendCoroutine<String> { continuation ->

            val contentType = ContentType.HTML
            val callback = TextCallback(continuation)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            // HTML requests use htmlClient. The StringCallback wrapper hands the body to
            // TextCallback.
            htmlClient.client.client.newCall(builder.build()).enqueue(
                    StringCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * トラッカーの一覧
     */
    suspend fun fetchTrackers(): ArrayList<TrackerDTO> {
        // Same request shape as fetchCustomFields, against trackers.json. The result comes through
        // TrackerCallback.
        return suspendCoroutine { continuation ->

            val callback = TrackerCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            apiClient.client.client.newCall(builder.build()).enqueue(
                TrackerResponseCallback(apiClient.client, callback, contentType))
        }
    }


    /**
     * ユーザのリストを取得する
     */
    suspend fun fetchUsers(): ArrayList<UserDTO> {
        // Same request shape as fetchCustomFields, against users.json. The result comes through
        // UserCallback.
        return suspendCoroutine { continuation ->

            val callback = UserCallback(continuation)

            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            apiClient.client.client.newCall(builder.build()).enqueue(UserResponseCallback(apiClient.client, callback, contentType))
        }
    }

    /**
     * Fetches the new-issue form page of one project as HTML through htmlClient. The text comes
     * back through StringCallback2.
     */
    suspend fun fetchNewIssuePage(projectDTO: ProjectDTO): String {
        return suspendCoroutine { continuation ->
            val pathFormat = "/projects/%s/issues/new/"
            // The identifier is inserted as it stands. For example, identifier "demo" gives
            // "/projects/demo/issues/new/", including the trailing slash.
            val path = String.format(pathFormat, projectDTO.identifier)
            val contentType = ContentType.HTML
            val callback = StringCallback2(continuation)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            htmlClient.client.client.newCall(builder.build()).enqueue(
                TextResponseCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * The URL and credentials come from the session account, not from accountDTO. accountDTO only
     * reaches AvatarLoader.
     */
    suspend fun fetchUserPage(accountDTO: AccountDTO, userDTO: UserDTO): String {
        return suspendCoroutine { continuation ->
            val pathFormat = "/users/%d"
            // %d needs userID to be an integer type, otherwise String.format throws. For example,
            // userID 42 gives "/users/42".
            val path = String.format(pathFormat, userDTO.userID)
            val contentType = ContentType.HTML
            // AvatarLoader gets this API instance, the user and the passed account together with
            // the continuation. It is the one that resumes this call.
            val callback = AvatarLoader(continuation, this@RedmineApi, userDTO, accountDTO)

            val method = HttpMethod.GET
            val parameters = HashMap<String, String>()

            if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
            val account = (Session.INSTANCE.account ?: throw Exception())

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

            htmlClient.client.client.newCall(builder.build()).enqueue(
                StringResponseCallback(htmlClient.client, callback, contentType))
        }
    }

    /**
     * Wraps handler in FlashErrorCallback and passes that wrapper on as the handler for the
     * login-page request.
     */
    fun login(accountDTO: AccountDTO, handler: (ApiException) -> Unit) {
        sendLoginRequest(accountDTO, FlashErrorCallback(this, handler, accountDTO))
    }

    /**
     * This is not a suspend function. It enqueues a GET of /login, and results reach handler
     * through ParsingCallback. The URL and credentials come from the session account, while
     * accountDTO only reaches ParsingCallback. A missing account throws synchronously here.
     */
    fun sendLoginRequest(accountDTO: AccountDTO, handler: (ApiException) -> Unit) {
        val contentType = ContentType.HTML
        val callback = ParsingCallback(this, handler, accountDTO)
        val method = HttpMethod.GET

        val parameters = HashMap<String, String>()

        if (Session.INSTANCE.account === null) Session.INSTANCE.account = AccountDAO.getCurrent()
        val account = (Session.INSTANCE.account ?: throw Exception())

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
                // With a malformed URL the error goes to the callback and nothing is enqueued.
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
        // The login page is HTML, so it goes through htmlClient and is handled by LoginCallback.
        val call = htmlClient.client.client.newCall(builder.build())
        call.enqueue(LoginCallback(htmlClient.client, callback, contentType))
    }

    /**
     * select#[selectId] の option に [containedValue] が含まれるか調べる
     * select が見つからない場合は true を返す
     */
    fun containsOption(document: Document?, selectId: String, containedValue: Int, hasOptGroup: Boolean = false): Boolean {
        // A null document counts as containing the value, and so does a missing select. The result
        // is false only when the select exists and none of its options match.
        if (document == null) {
            return true
        }
        val doneRatioSelect = document.select("select#$selectId")
                ?: return true
        // When several selects share the id, only the first is examined.
        var optionContainer: Element = doneRatioSelect.firstOrNull() ?: return true
        if (hasOptGroup) {
            // Only the first optgroup is searched, so options inside later groups are never
            // compared.
            optionContainer = optionContainer.select("optgroup").first()
        }
        val options = optionContainer.select("option")
        for (o in options) {
            // This is an exact string comparison. A containedValue of 5 matches value="5" but not
            // "05" or " 5".
            if (containedValue.toString() == o.attr("value")) {
                return true
            }
        }
        return false
    }
}
