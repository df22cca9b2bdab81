/*
 * Handles the decoded current-user response for `fetcher` and drives a full master-data sync for
 * that account. `onSuccess` copies the user fields into `fetcher.account` and stamps it. It then
 * queues an HTML GET of the admin info page, whose result saves the server version onto the
 * account. Next it launches a coroutine on `model` that fetches nine lists at once and waits for
 * all of them. It then clears and rewrites the per-account and per-project tables, using each
 * project's new issue page to filter trackers, assignees and custom fields, and it builds users,
 * priorities and activities from HTML options when the API list is null. The outcome reaches the
 * caller only through `fetcher.callback`: null on success, otherwise an `ApiException`, with
 * `onError` mapping 401 to E003002.
 */
package app.account.sync

import android.util.Log
import app.network.ApiException
import app.network.ContentType
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import com.google.gson.Gson
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountWrapperDTO
import jp.co.valraro.redminepm.dto.CustomFieldDAO
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.GroupDTO
import jp.co.valraro.redminepm.dto.IssuePriorityDAO
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.IssueStatusDAO
import jp.co.valraro.redminepm.dto.IssueStatusDTO
import jp.co.valraro.redminepm.dto.ProjectDAO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDAO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.UserDAO
import jp.co.valraro.redminepm.dto.UserDTO
import java.nio.charset.Charset
import java.util.Date
import java.util.HashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Shares `fetcher.account`, `fetcher.model` and `fetcher.callback` with the fetcher, and mutates
 * that account object in place while also reading and possibly setting the global
 * `Session.account`.
 */
class AccountSyncCallback(
    val fetcher: RedmineApi.CurrentUserFetcher
) : ResponseListener<AccountWrapperDTO> {

    /**
     * A null response or body leaves the user fields as they were, but the stamp, the version
     * request and the sync still run.
     */
    override fun onSuccess(response: HttpResponse<AccountWrapperDTO>?) {
        response?.body?.let {
            fetcher.account.userID = it.user.userID
            fetcher.account.loginID = it.user.loginID
            fetcher.account.firstName = it.user.firstName
            fetcher.account.lastName = it.user.lastName
        }

        // The stamp is taken when the sync starts, and it is saved at the `AccountDAO.save` below
        // even if the master-data fetches later fail.
        fetcher.account.masterUpdated = Date()

        val model = fetcher.model
        // When the admin info response arrives, this stores the version it gets, which may be
        // null, and saves the whole account again, independently of the coroutine launched below.
        val listener = StrongTextCallback { version: String? ->
            fetcher.account.redmineVersion = version
            AccountDAO.save(fetcher.account)
        }

        // Request the admin info page to read the Redmine version.
        val api = model.htmlClient
        val contentType = ContentType.HTML
        val method = HttpMethod.GET
        val headers = HashMap<String, String>()
        // The session account is loaded lazily. If it is still null, a plain Exception leaves
        // `onSuccess`: no request, save or sync follows, and `fetcher.callback` is not invoked
        // from here.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        val account = Session.account ?: throw Exception()
        headers["X-Redmine-API-Key"] = account.apiKey ?: ""
        val domain = account.domain
        // Trims one trailing slash so the path joins cleanly. For example, a domain ending in
        // "/redmine/" becomes ".../redmine" and the url becomes ".../redmine/admin/info".
        val base = if (domain != null && domain.endsWith("/")) {
            domain.substring(0, domain.length - 1)
        } else {
            account.domain
        }
        val url = "$base/admin/info"
        val client = api.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword
        val headersBuilder = Headers.Builder()
        for ((key, value) in headers) {
            headersBuilder.add(key, value)
        }
        // The label lets a malformed URL end only this block. The error goes to
        // `listener.onError(0, …)`, while `onSuccess` carries on to save the account and start the
        // sync.
        run request@{
            val requestBuilder = if (method == HttpMethod.GET) {
                try {
                    // `toHttpUrl` throws IllegalArgumentException on a string it cannot parse as
                    // an http or https URL, which the catch turns into the early return.
                    val httpUrl = url.toHttpUrl().newBuilder().build()
                    Request.Builder().url(httpUrl).headers(headersBuilder.build())
                } catch (e: IllegalArgumentException) {
                    listener.onError(0, e.localizedMessage)
                    return@request
                }
            } else {
                Request.Builder().url(url).headers(headersBuilder.build())
            }
            val mediaTypeString = when (contentType) {
                ContentType.JSON -> "application/json; charset=utf-8"
                ContentType.HTML -> "text/html; charset=utf-8"
                ContentType.IMAGE -> "image/jpeg;"
            }
            val body: RequestBody = if (contentType == ContentType.HTML) {
                FormBody.Builder().build()
            } else {
                val json = Gson().toJson(null as Any?)
                json.toRequestBody(mediaTypeString.toMediaTypeOrNull())
            }
            when (method) {
                HttpMethod.GET -> requestBuilder.get()
                HttpMethod.POST -> requestBuilder.post(body)
                HttpMethod.PUT -> requestBuilder.put(body)
                HttpMethod.DELETE -> requestBuilder.method("DELETE", body)
                HttpMethod.PATCH -> requestBuilder.patch(body)
            }
            // Basic authentication is added only when both the ID and the password are set. The
            // credentials are encoded in the platform default charset.
            if (basicID != null && basicPassword != null) {
                requestBuilder.addHeader("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
            }
            // `enqueue` is asynchronous, so the version arrives later through `listener`, and the
            // code below does not wait for it.
            client.okHttpClient.newCall(requestBuilder.build()).enqueue(ResponseCallback(client, listener, contentType))
        }

        AccountDAO.save(fetcher.account)

        // Without a primary key no sync runs, and `fetcher.callback` is never invoked on this
        // path.
        fetcher.account.pkID?.let { accountId ->
            var projects: ArrayList<ProjectDTO>? = null
            var trackers: ArrayList<TrackerDTO>? = null
            var issueStatuses: ArrayList<IssueStatusDTO>? = null
            var users: ArrayList<UserDTO>? = null
            var groups: ArrayList<GroupDTO>? = null
            var issuePriorities: ArrayList<IssuePriorityDTO>? = null
            var timeEntryActivities: ArrayList<TimeEntryActivityDTO>? = null
            var customFields: ArrayList<CustomFieldDTO>? = null
            var timeEntryHtml: String? = null

            // A fetch that fails with a server error ends the sync with E003003, as a failed project fetch does.
            model.launch(CoroutineExceptionHandler { _, e -> fetcher.callback.invoke(ApiException(ApiException.ErrorCode.E003003, e.message)) }) {
                // All nine `async` children start together as children of the launch. An exception
                // in any one cancels the rest and reaches the handler above as E003003.
                val c1 = async {
                    projects = model.fetchProjects()
                    val list = projects ?: return@async projects
                    for (project in list) {
                        // Each project's new issue page is fetched one after another once the list
                        // has arrived. The HTML stays on the project and drives the per-project
                        // filtering below.
                        project.issueNewHtml = model.fetchNewIssuePage(project)
                    }
                    projects
                }
                val c2 = async { model.fetchTrackers() }
                val c3 = async { model.fetchIssueStatuses() }
                val c4 = async {
                    users = model.fetchUsers()
                    val list = users ?: return@async users
                    for (user in list) {
                        // Users get the account key before their pages are fetched. A null user
                        // list returns null, which triggers the HTML fallback later.
                        user.accountID = accountId
                        model.fetchUserPage(fetcher.account, user)
                    }
                    users
                }
                val c5 = async { model.fetchGroups() }
                val c6 = async { model.fetchIssuePriorities() }
                val c7 = async { model.fetchTimeEntryActivities() }
                val c8 = async { model.fetchTimeEntryNewPage() }
                val c9 = async { model.fetchCustomFields() }

                // The awaits run in a fixed order, but the fetches overlap, so the total wait is
                // that of the slowest fetch.
                projects = c1.await()
                trackers = c2.await()
                issueStatuses = c3.await()
                users = c4.await()
                groups = c5.await()
                issuePriorities = c6.await()
                timeEntryActivities = c7.await()
                timeEntryHtml = c8.await()
                customFields = c9.await()

                // A list that came back null is logged as "null", not as zero.
                Log.d("AccountModel projects", "${projects?.size}")
                Log.d("AccountModel trackers", "${trackers?.size}")
                Log.d("AccountModel issueStatuses", "${issueStatuses?.size}")
                Log.d("AccountModel users", "${users?.size}")
                Log.d("AccountModel groups", "${groups?.size}")
                Log.d("AccountModel issuePriorities", "${issuePriorities?.size}")
                Log.d("AccountModel timeEntryActivities", "${timeEntryActivities?.size}")
                Log.d("AccountModel customFields", "${customFields?.size}")

                // If the project fetch returns null, nothing below runs: no table is cleared or
                // written, and the callback gets E003003.
                val projectList = projects ?: return@launch fetcher.callback.invoke(ApiException(ApiException.ErrorCode.E003003))

                // テーブルごとにdeleteAllして、データを保存する。
                ProjectDAO.deleteAll(accountId)
                // Each shared list is written once per project. The same DTO objects have their
                // `projectID` reassigned in place before every insert, so a tracker list of 3
                // across 4 projects gives up to 12 rows.
                for (project in projectList) {
                    project.accountID = accountId
                    ProjectDAO.insert(project)
                    var document: Document? = null
                    val issueNewHtml = project.issueNewHtml
                    // `document` stays null when the project has no new issue page HTML, and that
                    // null is passed to `containsOption` as it is.
                    if (issueNewHtml != null) {
                        document = Jsoup.parse(issueNewHtml)
                    }

                    // Saved trackers are read before `deleteAll` so that their colors can be
                    // copied onto the fresh rows.
                    val savedTrackers = TrackerDAO.get(accountId, project.projectID)
                    TrackerDAO.deleteAll(accountId, project.projectID)
                    trackers?.let { list ->
                        for (tracker in list) {
                            tracker.projectID = project.projectID
                            tracker.accountID = accountId
                            // Keep the color of the previously saved tracker.
                            val sameTrackers = savedTrackers.filter { it.trackerID == tracker.trackerID }
                            if (sameTrackers.isNotEmpty()) {
                                tracker.color = sameTrackers.first().color
                            }
                            // Only trackers offered in this project's tracker select on the new
                            // issue page are stored for the project.
                            if (model.containsOption(document, "issue_tracker_id", tracker.trackerID)) {
                                TrackerDAO.insert(tracker)
                            }
                        }
                    }

                    IssueStatusDAO.deleteAll(accountId, project.projectID)
                    issueStatuses?.let { list ->
                        for (issueStatus in list) {
                            issueStatus.projectID = project.projectID
                            issueStatus.accountID = accountId
                            IssueStatusDAO.insert(issueStatus)
                        }
                    }

                    UserDAO.deleteAll(accountId, project.projectID)
                    groups?.let { list ->
                        for (group in list) {
                            // Groups are stored as user rows with `isGroup = true`, the group ID
                            // as `userID` and the name in `firstName`. A group is kept only if it
                            // appears as an assignee option.
                            val user = UserDTO(0, accountId, project.projectID, group.groupID, firstName = group.name, isGroup = true)
                            if (model.containsOption(document, "issue_assigned_to_id", user.userID)) {
                                UserDAO.insert(user)
                            }
                        }
                    }
                    // Once the HTML fallback below fills `users` for one project, later projects
                    // take this branch. They reuse that list, filtered by their own assignee
                    // options.
                    val userList = users
                    if (userList != null) {
                        for (user in userList) {
                            user.projectID = project.projectID
                            user.accountID = accountId
                            if (model.containsOption(document, "issue_assigned_to_id", user.userID)) {
                                UserDAO.insert(user)
                            }
                        }
                    } else {
                        // Build the users from the assignee options of the new issue page.
                        val select = document?.getElementById("issue_assigned_to_id")
                        if (select != null) {
                            users = ArrayList()
                            for (option in select.getElementsByTag("option")) {
                                // The blank option is skipped. A value that is not numeric makes
                                // `toInt` throw, which ends the sync through the handler with
                                // E003003.
                                val userID = option.attr("value")
                                if (userID != "") {
                                    val firstName: String
                                    val lastName: String?
                                    if (userID.toInt() == fetcher.account.userID) {
                                        firstName = fetcher.account.firstName ?: ""
                                        lastName = fetcher.account.lastName
                                    } else {
                                        firstName = option.text()
                                        lastName = null
                                    }
                                    val user = UserDTO(0, accountId, project.projectID, userID.toInt(), firstName = firstName, lastName = lastName, isGroup = false)
                                    UserDAO.insert(user)
                                    users?.add(user)
                                }
                            }
                            // Every user built from the options has its page fetched, just as
                            // users from the API do in `c4`.
                            users?.let { list ->
                                for (user in list) {
                                    user.accountID = accountId
                                    model.fetchUserPage(fetcher.account, user)
                                }
                            }
                        }
                    }

                    CustomFieldDAO.deleteAll(accountId, project.projectID)
                    customFields?.let { list ->
                        for (customField in list) {
                            // `project.accountID` was set to `accountId` above, so this is the
                            // same key.
                            customField.accountID = project.accountID
                            customField.projectID = project.projectID
                            customField.existsNew = false
                            // The field counts as present on the new issue page if an element has
                            // the id "issue_custom_field_values_<ID>", for example
                            // "issue_custom_field_values_5". Otherwise the check falls back to an
                            // element named "issue[custom_field_values][5]". Without a document
                            // the flag stays false.
                            val newIssueDocument = document
                            if (newIssueDocument != null) {
                                if (newIssueDocument.getElementById(String.format("issue_custom_field_values_%d", customField.customFieldID)) != null) {
                                    customField.existsNew = true
                                }
                            }
                            if (!customField.existsNew) {
                                val fieldDocument = document
                                if (fieldDocument != null) {
                                    val name = String.format("issue[custom_field_values][%d]", customField.customFieldID)
                                    if (fieldDocument.getElementsByAttributeValue("name", name).isNotEmpty()) {
                                        customField.existsNew = true
                                    }
                                }
                            }
                            CustomFieldDAO.insert(customField)
                        }
                    }
                }

                // Fall back to the priority options of the new issue page.
                val issueNewHtml = projects?.firstOrNull()?.issueNewHtml
                if (issuePriorities == null && issueNewHtml != null) {
                    val select = Jsoup.parse(issueNewHtml)?.getElementById("issue_priority_id")
                    if (select != null) {
                        issuePriorities = ArrayList()
                        for (option in select.getElementsByTag("option")) {
                            val issuePriority = IssuePriorityDTO(0, accountId, option.attr("value").toInt(), option.text(), option.hasAttr("selected"))
                            issuePriorities?.add(issuePriority)
                        }
                    }
                }
                // The table is cleared even when no priorities were found, which leaves it empty.
                IssuePriorityDAO.deleteAll(accountId)
                issuePriorities?.let { list ->
                    for (issuePriority in list) {
                        issuePriority.accountID = accountId
                        IssuePriorityDAO.insert(issuePriority)
                    }
                }

                // Fall back to the activity options of the new time entry page.
                if (timeEntryActivities == null) {
                    val html = timeEntryHtml
                    if (html != null) {
                        val select = Jsoup.parse(html)?.getElementById("time_entry_activity_id")
                        if (select != null) {
                            timeEntryActivities = ArrayList()
                            for (option in select.getElementsByTag("option")) {
                                // The blank choice on the time entry page is skipped, so only
                                // numeric activity IDs are parsed.
                                if (option.attr("value") == "") continue
                                val timeEntryActivity = TimeEntryActivityDTO(0, accountId, option.attr("value").toInt(), option.text(), option.hasAttr("selected"))
                                timeEntryActivities?.add(timeEntryActivity)
                            }
                        }
                    }
                }
                // As with priorities, the old rows are deleted whether or not any activities were
                // found.
                TimeEntryActivityDAO.deleteAll(accountId)
                timeEntryActivities?.let { list ->
                    for (v in list) {
                        v.accountID = accountId
                        TimeEntryActivityDAO.insert(v)
                    }
                }

                // A null argument signals success. It is reached only when every fetch and write
                // above completed without throwing.
                fetcher.callback.invoke(null)
            }
        }
    }

    /**
     * This handles failure of the current-user request itself. A 401 maps to E003002, and every
     * other code, including 0, maps to E003003.
     */
    override fun onError(code: Int, message: String?) {
        val err = if (code == 401) ApiException(ApiException.ErrorCode.E003002) else ApiException(ApiException.ErrorCode.E003003)
        fetcher.callback.invoke(err)
    }
}
