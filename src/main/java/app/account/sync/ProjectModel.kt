/*
 * Fetches the project list, one project's detail, and each project's versions and issue categories
 * over HTTP with OkHttp, and delivers every result on the main thread. All requests go through
 * sendRequest, which builds the URL and headers from the session's current account and enqueues
 * the call with an OkHttp callback for that response type. That callback reads the body, posts to
 * the main looper, decodes JSON with Gson and forwards the result to a ResponseListener. The
 * project list is fetched page by page into the shared projects list and pageOffset until the
 * reported total is reached. A project's detail then starts a coroutine in this model's scope,
 * which fetches versions and categories at the same time through suspendCoroutine bridges whose
 * handlers also merge the results into local storage.
 */
package app.account.sync

import android.os.Handler
import android.os.Looper
import app.network.ApiClient
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.IssueCategoriesWrapperDTO
import jp.co.valraro.redminepm.dto.IssueCategoryDAO
import jp.co.valraro.redminepm.dto.IssueCategoryDTO
import jp.co.valraro.redminepm.dto.NameDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.ProjectWrapperDTO
import jp.co.valraro.redminepm.dto.ProjectsWrapperDTO
import jp.co.valraro.redminepm.dto.VersionDAO
import jp.co.valraro.redminepm.dto.VersionDTO
import jp.co.valraro.redminepm.dto.VersionsWrapperDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ProjectModel : CoroutineScope {

    // MARK: Properties

    private val apiClient = ApiClient()
    /**
     * Page size sent as limit, and also the amount added to pageOffset after each page, so offsets
     * run 0, 100, 200 and so on.
     */
    private val pageLimit = 100
    /**
     * Offset of the next page to request. Only ProjectsResultHandler changes it, and it keeps its
     * value between calls to fetchProjects.
     */
    private var pageOffset = 0
    /**
     * Collects every page received. This same list instance is passed to the callback once the
     * reported total is reached.
     */
    private var projects = ArrayList<ProjectDTO>()
    /**
     * Parent job of this scope. Coroutines launched through the model, such as the one in
     * ProjectDetailCallback, run as its children on the main dispatcher.
     */
    private val job: Job = Job()

    /*************************************************************************
     * 子クラス
     *************************************************************************/
    class ProjectsResultHandler(
        private val task: ProjectModel,
        private val callback: (projects: ArrayList<ProjectDTO>?) -> Unit
    ) : ResponseListener<ProjectsWrapperDTO> {
        // For each page it sets indents, appends the page, advances the offset, then either
        // requests the next page with the same callback or delivers the list. Example: totalCount
        // 250 gives pages of 100, 100 and 50. After the third page the size is 250, which is not
        // less than the total, so the callback gets all 250. A null response or body returns
        // without calling the callback at all.
        override fun onSuccess(response: HttpResponse<ProjectsWrapperDTO>?) {
            val body = response?.body ?: return
            // Parents are looked up only within this page, so a child whose parent arrived on an
            // earlier page keeps its current indent.
            task.setProjectIndents(body.projects)
            task.projects.addAll(body.projects)
            task.pageOffset += task.pageLimit

            // 全件取得できるまで次のページを取得する
            if (body.totalCount > task.projects.size) {
                // pageOffset was already advanced above, so this new request returns the following
                // page.
                task.fetchProjects(callback)
            } else {
                callback(task.projects)
            }
        }

        override fun onError(code: Int, message: String?) {
            // Status 500 and above hands null to callback as well.
            // Anything lower, including 0 for a transport failure, hands null to callback.
            if (code >= 500) {
                callback(null)
            } else {
                callback(null)
            }
        }
    }

    /**
     * OkHttp callback for the single-project endpoint. It runs on OkHttp's thread, reads the body
     * there, and moves every listener call to the main thread through a Handler on the main
     * looper.
     */
    class ProjectHttpCallback(
        private val client: HttpClient,
        private val callback: ResponseListener<ProjectWrapperDTO>,
        private val responseType: ContentType
    ) : Callback {
        /**
         * Transport failures are reported with code 0, which is never an HTTP status, so listeners
         * can tell them apart.
         */
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // string() does blocking I/O, so the body is read here, before posting to the main
            // thread. A read failure goes through onFailure and is reported as code 0.
            val json = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post {
                // Non-2xx statuses go to onError. The message comes from a JSON error body through
                // parseError, or is null.
                if (!response.isSuccessful) {
                    callback.onError(response.code, parseError(response, json))
                    return@post
                }

                // A missing body counts as success, with null as both the parsed value and the raw
                // text.
                if (json == null) {
                    callback.onSuccess(
                        HttpResponse(
                            null,
                            null,
                            response.code,
                            response.request.url.toString()
                        )
                    )
                    return@post
                }

                // A Gson instance is built for each response so that the type adapters registered
                // on the client are applied. The naming policy maps snake_case JSON keys to
                // camelCase properties, so total_count fills totalCount.
                val parsed: ProjectWrapperDTO? = if (responseType == ContentType.JSON) {
                    val gsonBuilder = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    client.typeAdapters.forEach { (type, adapter) ->
                        gsonBuilder.registerTypeAdapter(type, adapter)
                    }
                    val gson = gsonBuilder.create()
                    // Malformed JSON goes to onError with the response's own 2xx status code, not
                    // to onSuccess.
                    try {
                        gson.fromJson(json, ProjectWrapperDTO::class.java)
                    } catch (e: JsonSyntaxException) {
                        callback.onError(response.code, e.localizedMessage)
                        return@post
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    json as ProjectWrapperDTO
                }

                // Hands over the parsed object together with the raw text, the status code and the
                // final request URL.
                callback.onSuccess(
                    HttpResponse(
                        parsed,
                        json,
                        response.code,
                        response.request.url.toString()
                    )
                )
            }
        }
    }

    /**
     * Receives a project's detail and adds its versions and issue categories before calling back.
     * onError is called both when the detail request fails and when either extra fetch throws.
     */
    class ProjectDetailCallback(
        private val model: ProjectModel,
        private val projectId: Int,
        private val callback: (project: ProjectDTO?) -> Unit,
        private val onError: (message: String?) -> Unit
    ) : ResponseListener<ProjectWrapperDTO> {
        override fun onSuccess(response: HttpResponse<ProjectWrapperDTO>?) {
            // project may be null here. The two extra fetches still run, and the callback then
            // receives null.
            val project = response?.body?.project
            // Runs in the model's scope, so the body runs on Dispatchers.Main as a child of the
            // model's job.
            model.launch {
                try {
                    // Inside coroutineScope, a failure in either async cancels the other and is
                    // rethrown here, so one catch covers both fetches.
                    coroutineScope {
                        // バージョンと課題カテゴリを並行して取得する
                        val versions = async { model.fetchVersions(projectId) }
                        val categories = async { model.fetchIssueCategories(projectId) }

                        // Both requests are already running before the first await. A null result,
                        // from a client error or a transport failure, sets the field to null.
                        project?.versions = versions.await()
                        project?.issueCategories = categories.await()
                    }
                } catch (e: Exception) {
                    // Exceptions here come from the handlers' resumeWithException: a status of 500
                    // or above, or no account in the session.
                    onError.invoke(e.message)
                    return@launch
                }
                // Reached only when both fetches finished without throwing.
                callback(project)
            }
        }

        /**
         * If the detail request itself fails, the versions and categories are never requested.
         */
        override fun onError(code: Int, message: String?) {
            onError.invoke(message)
        }
    }

    /**
     * Same flow as ProjectHttpCallback, but it decodes the paged project list into
     * ProjectsWrapperDTO.
     */
    class ProjectsHttpCallback(
        private val client: HttpClient,
        private val callback: ResponseListener<ProjectsWrapperDTO>,
        private val responseType: ContentType
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val json = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post {
                if (!response.isSuccessful) {
                    callback.onError(response.code, parseError(response, json))
                    return@post
                }

                if (json == null) {
                    callback.onSuccess(
                        HttpResponse(
                            null,
                            null,
                            response.code,
                            response.request.url.toString()
                        )
                    )
                    return@post
                }

                val parsed: ProjectsWrapperDTO? = if (responseType == ContentType.JSON) {
                    val gsonBuilder = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    client.typeAdapters.forEach { (type, adapter) ->
                        gsonBuilder.registerTypeAdapter(type, adapter)
                    }
                    val gson = gsonBuilder.create()
                    try {
                        gson.fromJson(json, ProjectsWrapperDTO::class.java)
                    } catch (e: JsonSyntaxException) {
                        callback.onError(response.code, e.localizedMessage)
                        return@post
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    json as ProjectsWrapperDTO
                }

                callback.onSuccess(
                    HttpResponse(
                        parsed,
                        json,
                        response.code,
                        response.request.url.toString()
                    )
                )
            }
        }
    }

    /**
     * Connects the listener calls to a suspended fetchIssueCategories call. Each listener call
     * resumes the continuation once.
     */
    class IssueCategoriesResultHandler(
        private val continuation: Continuation<ArrayList<IssueCategoryDTO>?>,
        private val model: ProjectModel,
        private val projectId: Int
    ) : ResponseListener<IssueCategoriesWrapperDTO> {
        override fun onSuccess(response: HttpResponse<IssueCategoriesWrapperDTO>?) {
            // Each category is tagged with the session account's key. If there is no account, the
            // awaiting coroutine gets an exception instead of data.
            val accountId = Session.INSTANCE.account?.pkID ?: run {
                continuation.resumeWithException(Exception("No Accounts"))
                return
            }
            // apply changes the list in place and returns that same list. The result is null when
            // the response, the body or the list is missing.
            val body = response?.body?.issueCategories?.apply {
                forEach {
                    it.accountID = accountId
                    it.projectID = projectId
                }
            }

            // The merge runs on the main thread, because listener calls are posted there. It
            // receives null when no categories came back.
            IssueCategoryDAO.merge(body, projectId)
            continuation.resume(body)
        }

        override fun onError(code: Int, message: String?) {
            // Server errors, status 500 or above, throw in the awaiting coroutine. Client errors
            // and transport failures (code 0) resume with null, so the caller sees no categories
            // instead of a failure.
            when {
                code >= 500 -> continuation.resumeWithException(Exception(message))
                else -> continuation.resume(null)
            }
        }
    }

    /**
     * Same contract as IssueCategoriesResultHandler, applied to versions and merged through
     * VersionDAO.
     */
    class VersionsResultHandler(
        private val continuation: Continuation<ArrayList<VersionDTO>?>,
        private val model: ProjectModel,
        private val projectId: Int
    ) : ResponseListener<VersionsWrapperDTO> {
        override fun onSuccess(response: HttpResponse<VersionsWrapperDTO>?) {
            val accountId = Session.INSTANCE.account?.pkID ?: run {
                continuation.resumeWithException(Exception("No Accounts"))
                return
            }

            val body = response?.body?.versions?.apply {
                forEach {
                    it.accountID = accountId
                    it.projectID = projectId
                }
            }

            VersionDAO.merge(body, projectId)
            continuation.resume(body)
        }

        override fun onError(code: Int, message: String?) {
            when {
                code >= 500 -> {
                    continuation.resumeWithException(Exception(message))
                }
                else -> {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Same flow as ProjectHttpCallback, but it decodes the response into
     * IssueCategoriesWrapperDTO.
     */
    class IssueCategoriesHttpCallback(
        private val client: HttpClient,
        private val callback: ResponseListener<IssueCategoriesWrapperDTO>,
        private val responseType: ContentType
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val json = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post {
                if (!response.isSuccessful) {
                    callback.onError(response.code, parseError(response, json))
                    return@post
                }

                if (json == null) {
                    callback.onSuccess(
                        HttpResponse(
                            null,
                            null,
                            response.code,
                            response.request.url.toString()
                        )
                    )
                    return@post
                }

                val parsed: IssueCategoriesWrapperDTO? = if (responseType == ContentType.JSON) {
                    val gsonBuilder = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    client.typeAdapters.forEach { (type, adapter) ->
                        gsonBuilder.registerTypeAdapter(type, adapter)
                    }
                    val gson = gsonBuilder.create()
                    try {
                        gson.fromJson(json, IssueCategoriesWrapperDTO::class.java)
                    } catch (e: JsonSyntaxException) {
                        callback.onError(response.code, e.localizedMessage)
                        return@post
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    json as IssueCategoriesWrapperDTO
                }

                callback.onSuccess(
                    HttpResponse(
                        parsed,
                        json,
                        response.code,
                        response.request.url.toString()
                    )
                )
            }
        }
    }

    /**
     * Same flow as ProjectHttpCallback, but it decodes the response into VersionsWrapperDTO.
     */
    class VersionsHttpCallback(
        private val client: HttpClient,
        private val callback: ResponseListener<VersionsWrapperDTO>,
        private val responseType: ContentType
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val json = try {
                response.body?.string()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            Handler(Looper.getMainLooper()).post {
                if (!response.isSuccessful) {
                    callback.onError(response.code, parseError(response, json))
                    return@post
                }

                if (json == null) {
                    callback.onSuccess(
                        HttpResponse(
                            null,
                            null,
                            response.code,
                            response.request.url.toString()
                        )
                    )
                    return@post
                }

                val parsed: VersionsWrapperDTO? = if (responseType == ContentType.JSON) {
                    val gsonBuilder = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    client.typeAdapters.forEach { (type, adapter) ->
                        gsonBuilder.registerTypeAdapter(type, adapter)
                    }
                    val gson = gsonBuilder.create()
                    try {
                        gson.fromJson(json, VersionsWrapperDTO::class.java)
                    } catch (e: JsonSyntaxException) {
                        callback.onError(response.code, e.localizedMessage)
                        return@post
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    json as VersionsWrapperDTO
                }

                callback.onSuccess(
                    HttpResponse(
                        parsed,
                        json,
                        response.code,
                        response.request.url.toString()
                    )
                )
            }
        }
    }

    /*************************************************************************
     * 外部公開API
     *************************************************************************/
    fun fetchProjects(callback: (projects: ArrayList<ProjectDTO>?) -> Unit) {
        // limit and offset become query parameters because the method is GET. An empty status asks
        // Redmine 5 for closed projects too; the list hides them unless the account shows them.
        val params = hashMapOf<String, Any>(
            "limit" to pageLimit,
            "offset" to pageOffset,
            "status" to ""
        )
        val route = "/projects.json"
        // The response arrives in ProjectsResultHandler, which calls this method again for each
        // remaining page with the same callback.
        sendRequest(
            route,
            params,
            HttpMethod.GET,
            ContentType.JSON,
            ProjectsResultHandler(this, callback),
            ::ProjectsHttpCallback
        )
    }

    // MARK: CoroutineScope Methods

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // MARK: Methods

    /**
     * 親プロジェクトを持つプロジェクトのインデントを親のインデント+1に設定する
     * @param list
     */
    fun setProjectIndents(list: ArrayList<ProjectDTO>) {
        // Makes one pass in list order, and reads a parent's indent as it stands at that moment.
        // Example: with A, then B under A, then C under B, B gets A's indent plus 1 and C gets B's
        // new indent plus 1. If C came before B, C would use B's old indent. A project whose
        // parent is not in the list keeps its indent.
        for (project in list) {
            val parent: NameDTO = project.parent ?: continue
            for (candidate in list) {
                if (parent.id == candidate.projectID) {
                    project.indent = candidate.indent + 1
                    break
                }
            }
        }
    }

    /**
     * プロジェクト単位でバージョンを取得(非同期）
     * @param projectId
     */
    suspend fun fetchVersions(
        projectId: Int
    ): ArrayList<VersionDTO>? = suspendCoroutine { continuation ->
        val route = String.format("/projects/%d/versions.json", projectId)
        // suspendCoroutine hands the continuation to the handler, which resumes it on the main
        // thread once the response has been handled.
        val callback = VersionsResultHandler(
            continuation,
            this@ProjectModel,
            projectId
        )

        // params is null, so the GET carries no query parameters.
        sendRequest(route, null, HttpMethod.GET, ContentType.JSON, callback, ::VersionsHttpCallback)
    }

    /**
     * プロジェクト単位で課題カテゴリを取得(非同期）
     * @param projectId
     */
    suspend fun fetchIssueCategories(
        projectId: Int
    ): ArrayList<IssueCategoryDTO>? = suspendCoroutine { continuation ->
        val route = String.format("/projects/%d/issue_categories.json", projectId)
        val callback = IssueCategoriesResultHandler(
            continuation,
            this@ProjectModel,
            projectId
        )

        sendRequest(route, null, HttpMethod.GET, ContentType.JSON, callback, ::IssueCategoriesHttpCallback)
    }

    fun fetchProject(
        projectId: Int,
        callback: (project: ProjectDTO?) -> Unit,
        onError: (message: String?) -> Unit
    ) {
        // Sent as the query parameter include=trackers because the method is GET.
        val params = hashMapOf<String, Any>("include" to "trackers")
        val route = String.format("/projects/%d.json", projectId)
        // ProjectDetailCallback runs the versions and categories fetches before calling back.
        sendRequest(
            route,
            params,
            HttpMethod.GET,
            ContentType.JSON,
            ProjectDetailCallback(this, projectId, callback, onError),
            ::ProjectHttpCallback
        )
    }

    /**
     * 現在のアカウントの接続先に対してリクエストを組み立てて非同期で送信する
     * @param route
     * @param params GETではクエリ、それ以外ではボディに使用する
     * @param method
     * @param contentType
     * @param listener
     * @param createCallback
     */
    private fun <T> sendRequest(
        route: String,
        params: Map<String, Any>?,
        method: HttpMethod,
        contentType: ContentType,
        listener: ResponseListener<T>,
        createCallback: (HttpClient, ResponseListener<T>, ContentType) -> Callback
    ) {
        val headers = HashMap<String, String>()
        // Loads the current account into the session on first use. Later requests reuse that
        // cached account.
        if (Session.INSTANCE.account == null) {
            Session.INSTANCE.account = AccountDAO.getCurrent()
        }
        // If there is still no account, a bare Exception is thrown from sendRequest itself and
        // never reaches the listener.
        val account: AccountDTO = Session.INSTANCE.account ?: throw Exception()
        // A missing key is sent as an empty header value.
        headers["X-Redmine-API-Key"] = account.apiKey ?: ""

        // 末尾の「/」を取り除いてからルートを連結する
        val domain = account.domain
        val url = if (domain != null && domain.endsWith("/")) {
            domain.substring(0, domain.length - 1) + route
        } else {
            "$domain$route"
        }

        val client = apiClient.client
        // Read from the session again, which now holds the same account resolved above.
        val basicID = Session.INSTANCE.account?.basicID
        val basicPassword = Session.INSTANCE.account?.basicPassword

        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }

        // For GET, params become query parameters. toHttpUrl rejects a malformed URL with
        // IllegalArgumentException. That error reaches the listener as code 0, right away and on
        // the calling thread, and nothing is sent.
        val requestBuilder = if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                params?.forEach { (key, value) ->
                    urlBuilder.addQueryParameter(key, value.toString())
                }
                Request.Builder()
                    .url(urlBuilder.build())
                    .headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                listener.onError(0, e.localizedMessage)
                return
            }
        } else {
            Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
        }

        // The media type is used only for the JSON-serialized body below.
        val mediaType = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }

        // With the HTML content type, params are sent as form fields. Otherwise they are
        // serialized to JSON, and null params become the text null. The body is built for every
        // method but attached only to the non-GET methods below.
        val body: RequestBody = if (contentType == ContentType.HTML) {
            val formBuilder = FormBody.Builder()
            params?.forEach { (key, value) ->
                formBuilder.add(key, value.toString())
            }
            formBuilder.build()
        } else {
            val json = Gson().toJson(params)
            json.toRequestBody(mediaType.toMediaType())
        }

        when (method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.delete(body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }

        // Basic auth is added only when both the ID and the password are set. header() replaces
        // any earlier Authorization value, and the API key header is kept.
        if (basicID != null && basicPassword != null) {
            requestBuilder.header(
                "Authorization",
                Credentials.basic(basicID, basicPassword, Charset.defaultCharset())
            )
        }

        // enqueue returns at once. The callback factory receives the client so that decoding can
        // use the client's registered type adapters.
        client.okHttpClient
            .newCall(requestBuilder.build())
            .enqueue(createCallback(client, listener, contentType))
    }
}

/**
 * Builds a message from an error body only when that body is declared as JSON and is not blank,
 * and returns null otherwise. Example: an application/json body is decoded as ErrorDTO and its
 * toString is used, while a text/html body gives null.
 */
private fun parseError(response: Response, json: String?): String? {
    val responseBodyType = response.body?.contentType()
    return when {
        // Only the subtype is compared, so application/json; charset=utf-8 qualifies, and a
        // missing content type gives null.
        responseBodyType?.subtype?.lowercase(Locale.getDefault()) != "json" -> null
        json == null || json.trim().isEmpty() -> null
        else -> {
            try {
                // A blank toString result also gives null.
                Gson()
                    .fromJson(json, ErrorDTO::class.java)
                    .toString()
                    .takeIf { it.isNotBlank() }
            } catch (e: JsonSyntaxException) {
                // Unparseable JSON gives a null message, so the caller reports the status code
                // without one.
                null
            }
        }
    }
}
