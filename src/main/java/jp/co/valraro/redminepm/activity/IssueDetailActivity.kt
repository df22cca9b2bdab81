/*
 * Shows one issue in full and lets the user open it on the web or edit it. onCreate reads the
 * issue passed in the intent and builds an authenticated GET to the issue's JSON endpoint, asking
 * for the issue's associations too, then enqueues it. When the load completes,
 * IssueDetailLoadCallback is handed a lambda that runs populateViews. That method fills the fixed
 * rows and appends rows for custom fields, attachments, relations and journals. The fields issue,
 * project and optionsMenu are shared between loading, populating and the menu handlers. Results
 * from the edit and spent-hours screens either recreate the activity, which fetches the issue
 * again, or finish it.
 */
package jp.co.valraro.redminepm.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.ids.ViewIds
import app.account.AttachmentClickListener
import app.account.BaseActivity
import app.account.IssueCallback
import app.account.IssueDetailItemClickListener
import app.account.IssueDetailLoadCallback
import app.account.IssueOpenClickListener
import app.account.IssueSpentHoursClickListener
import app.account.sync.CustomFieldValueDeserializer
import app.network.ApiClient
import app.network.ContentType
import app.network.DateFormatter
import app.network.HttpMethod
import app.network.IconFiles
import app.network.Session
import app.progress.AttachmentView
import app.progress.JournalView
import app.progress.ProgressOverlay

import com.google.gson.Gson
import com.google.gson.JsonDeserializer

import com.bumptech.glide.Glide

import java.lang.reflect.Type
import java.nio.charset.Charset

import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.CustomFieldDAO
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.CustomFieldFormat
import jp.co.valraro.redminepm.dto.CustomFieldValueType
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.ProjectStatus
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.view.IssueDetailItemView
import jp.co.valraro.redminepm.view.TrackerView

import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.MemberNameResolver
import unnamed.QueryParamEncoder

class IssueDetailActivity : BaseActivity() {
    /**
     * Both request codes are 1, so any result with code 1 is checked against the edit extras and
     * also against the spent-hours extra in onActivityResult.
     */
    val editRequestCode = 1
    val spentHoursRequestCode = 1

    /**
     * Set from the intent in onCreate; project is read by populateViews and the edit menu item, so
     * it must be assigned before either of them uses it.
     */
    lateinit var issue: IssueDTO
    lateinit var project: ProjectDTO
    lateinit var loading: ProgressOverlay
    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    var optionsMenu: Menu? = null

    companion object {
        /**
         * Needs both issue and project to be set, because reading an unassigned lateinit property
         * throws UninitializedPropertyAccessException. Custom-field, attachment, relation and
         * journal rows are appended to their lists and never replaced, so a fresh fill depends on
         * recreate().
         */
        fun populateViews(activity: IssueDetailActivity) {
            val container = activity.findViewById<LinearLayout>(ViewIds.issueDetailContainer)
            // Undoes the INVISIBLE set in onCreate, so the layout only appears once the data has
            // arrived.
            container.visibility = View.VISIBLE

            if (activity.project.status != ProjectStatus.VALID)
                // If the menu has not been created yet, optionsMenu is null and the edit item
                // stays visible.
                activity.optionsMenu?.findItem(R.id.issueDetailEditButton)?.isVisible = false

            // For example, issue 42 gives "#42", which is used for both the toolbar title and the
            // id row.
            val idField = "#${activity.issue.issueID}"
            activity.supportActionBar?.apply {
                title = idField
            }

            activity.findViewById<TextView>(ViewIds.issueDetailId).text = idField
            val myAccountID = Session.account?.pkID

            // Every row below depends on having a current account. Without one, only the
            // container, the title and the id are filled.
            if (myAccountID != null) {
                val tracker = activity.issue.tracker
                if (tracker != null) {
                    // Tracker colours are looked up per account, project and tracker. A missing
                    // record passes a null colour.
                    val trackerDTO = TrackerDAO.get(myAccountID, activity.issue.project.id, tracker.id)
                    val view = activity.findViewById<TrackerView>(ViewIds.issueDetailTracker)
                    view.setTextAndColor(tracker.name, trackerDTO?.color)
                }

                activity.findViewById<TextView>(ViewIds.issueDetailUpdatedOn).apply {
                    text = DateFormatter.getRelativeTime(activity.issue.updatedOn)
                }

                val updatedUserId = activity.issue.author?.id
                val iconFile = IconFiles.getIconFile(myAccountID, updatedUserId)
                // Glide is not given a destroyed activity, because Glide.with rejects one. The
                // person placeholder shows while the icon loads.
                if (iconFile != null && !activity.activity.isDestroyed) {
                    Glide.with(activity).asBitmap().load(iconFile).placeholder(R.drawable.icon_person)
                        .into(activity.findViewById<ImageView>(ViewIds.issueDetailUpdatedIcon))
                }

                activity.findViewById<TextView>(ViewIds.issueDetailSubject).apply {
                    text = activity.issue.subject
                }

                activity.findViewById<TextView>(ViewIds.issueDetailDescription).apply {
                    text = activity.issue.description
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailProject).apply {
                    setText(activity.issue.project.name)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailStatus).apply {
                    setText(activity.issue.issueStatus?.name)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailPriority).apply {
                    setText(activity.issue.priority?.name)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailAssigned).apply {
                    setText(activity.issue.assignedTo?.name)

                    val assignedTo = activity.issue.assignedTo
                    val assignedFile = IconFiles.getIconFile(myAccountID, assignedTo?.id)
                    if (assignedFile != null) {
                        // The local copy lets the property be smart-cast after the null check.
                        val imageView = imageView
                        if (imageView != null && !activity.activity.isDestroyed) {
                            Glide.with(activity).asBitmap().load(assignedFile).placeholder(R.drawable.icon_person)
                                .into(imageView)
                        }
                    }
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailDoneRatio).apply {
                    // For example, a done ratio of 40 is shown as "40%".
                    setText("${activity.issue.doneRatio}%")
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailStartDate).apply {
                    // Dates are formatted in the device's short date format. A missing date passes
                    // null.
                    setText(
                        activity.issue.startDate?.let {
                            DateFormat.getDateFormat(AppApplication.appContext).format(it)
                        })
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailDueDate).apply {
                    setText(
                        activity.issue.dueDate?.let {
                            DateFormat.getDateFormat(AppApplication.appContext).format(it)
                        })
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailVersion).apply {
                    setText(activity.issue.version?.name)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailAuthor).apply {
                    setText(activity.issue.author?.name)

                    val authorFile = IconFiles.getIconFile(myAccountID, activity.issue.author?.id)
                    if (authorFile != null) {
                        val imageView = imageView
                        if (imageView != null && !activity.activity.isDestroyed) {
                            Glide.with(activity).asBitmap().load(authorFile).placeholder(R.drawable.icon_person)
                                .into(imageView)
                        }
                    }
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailCreateDate).apply {
                    setText(DateFormatter.formatDateTime(activity.issue.createdOn))
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailUpdateDate).apply {
                    setText(DateFormatter.formatDateTime(activity.issue.updatedOn))
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailCategory).apply {
                    setText(activity.issue.issueCategory?.name)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailEstimateHours).apply {
                    setText(activity.issue.estimatedHours?.toString())
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailSpentHours).apply {
                    setText(activity.issue.spentHours.toString())
                    // This row always opens the spent-hours screen and shows a chevron, even when
                    // no hours are logged.
                    setOnClickListener(IssueSpentHoursClickListener(activity))
                    setIconChevronRight(true)
                }

                activity.findViewById<IssueDetailItemView>(ViewIds.issueDetailParent).apply {
                    // The row is cleared first, and it only gets text, a click target and a
                    // chevron when the issue has a parent. For example, parent 12 is shown as
                    // "#12".
                    setText(null)
                    if (activity.issue.parent != null) {
                        val parentId = activity.issue.parent?.id
                        setText("#$parentId")

                        setOnClickListener(IssueDetailItemClickListener(parentId!!, this, activity))
                        setIconChevronRight(true)
                    }
                }

                val customFields = activity.issue.customFields
                if (customFields != null) {
                    for (customField in customFields) {
                        val item = IssueDetailItemView(activity, null)
                        var label = customField.name
                        // A required field's label gets a trailing marker, so "Cost" becomes "Cost
                        // * ".
                        if (customField.required)
                            label = "$label * "

                        // This writes the default into the issue object itself, so later readers
                        // of customField.value see the default too.
                        if (customField.value == null)
                            customField.value = customField.defaultValue

                        item.setLabel(label)
                        // The value is chosen by format. BOOL goes through the DAO's lookup, DATE
                        // is parsed and re-formatted, and USER and VERSION values go through
                        // formatCustomFieldValue with a resolver. Any other format shows the raw
                        // value, or for a multi-value field the values joined, so ["a","b"]
                        // becomes "a, b".
                        val text = when (customField.fieldFormat) {
                            CustomFieldFormat.BOOL.rawValue -> CustomFieldDAO.getBool(customField.value)?.value
                            CustomFieldFormat.DATE.rawValue -> DateFormatter.formatDate(DateFormatter.parseDate(customField.value))
                            // The resolver is built with 0 for USER and with 1 for VERSION, and it
                            // is used as the (String) -> String? lookup.
                            CustomFieldFormat.USER.rawValue ->
                                activity.formatCustomFieldValue(customField, MemberNameResolver(0, myAccountID, activity))
                            CustomFieldFormat.VERSION.rawValue ->
                                activity.formatCustomFieldValue(customField, MemberNameResolver(1, myAccountID, activity))
                            else -> if (customField.multiple) customField.values?.joinToString(", ") else customField.value
                        }
                        // Each custom field becomes a new row appended after the fixed rows.
                        item.setText(text)

                        val layout = activity.findViewById<LinearLayout>(ViewIds.issueDetailItemList)
                        layout.addView(item)
                    }
                }

                val attachments = activity.issue.attachments
                if (attachments != null) {
                    for (attachment in attachments) {
                        val attachmentView = AttachmentView(activity, null, 2)
                        attachmentView.attachment = attachment
                        // Each attachment row gets its own click listener bound to that
                        // attachment.
                        attachmentView.setOnClickListener(AttachmentClickListener(attachment, activity))
                        val listView = activity.findViewById<LinearLayout>(ViewIds.issueDetailAttachmentList)
                        listView.addView(attachmentView)
                    }
                }

                // The section is hidden both when the list is null and when it is empty.
                if (activity.issue.attachments.isNullOrEmpty()) {
                    val wrapperView = activity.findViewById<LinearLayout>(ViewIds.issueDetailAttachmentWrapper)
                    wrapperView.visibility = View.GONE
                }

                val relations = activity.issue.relations
                if (relations != null) {
                    for (relation in relations) {
                        // The row points at whichever end of the relation is not this issue.
                        // Viewing #5, a relation 5→9 shows #9 and a relation 3→5 shows #3.
                        val issueToID = if (activity.issue.issueID == relation.issueID)
                            relation.issueToID else relation.issueID

                        val item = IssueDetailItemView(activity, null)
                        // The label is the relation type's raw value.
                        item.setLabel(relation.relationType.rawValue)
                        item.setText("#$issueToID")
                        item.setIconChevronRight(true)
                        item.setOnClickListener(IssueOpenClickListener(issueToID, activity))

                        val layout = activity.findViewById<LinearLayout>(ViewIds.issueDetailRelationList)
                        layout.addView(item)
                    }
                }

                if (activity.issue.relations.isNullOrEmpty()) {
                    val relationWrapper = activity.findViewById<LinearLayout>(ViewIds.issueDetailRelationWrapper)
                    relationWrapper.visibility = View.GONE
                }

                val journals = activity.issue.journals
                if (journals != null) {
                    for (journal in journals) {
                        // Each journal view is given the loaded project as well as its journal
                        // entry.
                        val journalView = JournalView(activity, null, activity.project)
                        journalView.setJournal(journal)

                        val listView = activity.findViewById<LinearLayout>(ViewIds.issueDetailJournalList)
                        listView.addView(journalView)
                    }
                }

                if (activity.issue.journals.isNullOrEmpty()) {
                    val journalWrapper = activity.findViewById<LinearLayout>(ViewIds.issueDetailJournalWrapper)
                    journalWrapper.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The order here is: layout, toolbar, overlay, hidden container, then the request. The
     * container stays hidden until populateViews makes it visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_detail)

        setSupportActionBar(findViewById(ViewIds.commonToolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        loading = ProgressOverlay(activity as Context, layoutInflater, findViewById(android.R.id.content))
        val container = findViewById<LinearLayout>(ViewIds.issueDetailContainer)
        container.visibility = View.INVISIBLE
        // This is deferred so that populateViews only runs once the load callback decides to call
        // it.
        val callback1 = { populateViews(this) }

        // The issue passed in only supplies the id for the request. A missing extra makes the cast
        // throw.
        issue = intent.getSerializableExtra("issue") as IssueDTO
        // Redmine's include parameter embeds the listed associations in the issue response.
        val params = hashMapOf(
            "include" to "attachments,relations,journals,watchers,children"
        )

        loading.show()
        val client = ApiClient()
        // Custom-field values are read with a dedicated Gson deserializer, because their JSON
        // shape can vary.
        client.client.typeAdapters = mapOf<Type, JsonDeserializer<*>>(CustomFieldValueType::class.java to CustomFieldValueDeserializer())
        // For example, issue 42 gives "/issues/42.json".
        val path = "/issues/%d.json".format(issue.issueID)
        val callback = IssueDetailLoadCallback(this, callback1)
        val method = HttpMethod.GET
        val contentType = ContentType.JSON
        val headers = HashMap<String, String>()
        if (Session.account == null)
            // The session account is loaded lazily from storage. If there is still none, onCreate
            // throws.
            Session.account = AccountDAO.getCurrent()
        val account = Session.account ?: throw Exception()
        // Redmine reads the account's API key from this header.
        headers["X-Redmine-API-Key"] = account.apiKey

        // A trailing slash on the domain is dropped before the path is appended
        val domain = if (account.domain != "" && account.domain.endsWith("/"))
            account.domain.substring(0, account.domain.length - 1)
        else
            account.domain
        // Only one trailing slash is removed, so a domain "x/" with issue 42 gives
        // "x/issues/42.json".
        val url = domain + path

        val httpClient = client.client
        val basicID = Session.account?.basicID
        val basicPassword = Session.account?.basicPassword
        val headersBuilder = Headers.Builder()
        for ((key, value) in headers)
            headersBuilder.add(key, value)

        // toHttpUrl throws IllegalArgumentException for a malformed URL. That is reported to the
        // load callback with code 0, and nothing is sent.
        val requestBuilder = if (method == HttpMethod.GET) {
            try {
                val urlBuilder = url.toHttpUrl().newBuilder()
                // Each parameter pair is handed to the encoder together with the URL builder.
                params.forEach(QueryParamEncoder(0, urlBuilder))
                Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
            } catch (e: IllegalArgumentException) {
                callback.onError(0, e.localizedMessage)
                return
            }
        } else {
            Request.Builder().url(url).headers(headersBuilder.build())
        }

        // The when covers every ContentType, so each one has a media type string.
        val mediaTypeText = when (contentType) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }

        // HTML content sends the parameters as a form body, and every other type sends them as
        // JSON.
        val body = if (contentType == ContentType.HTML) {
            val formBuilder = FormBody.Builder()
            params.forEach(QueryParamEncoder(1, formBuilder))
            formBuilder.build()
        } else {
            val json = Gson().toJson(params)
            json.toRequestBody(mediaTypeText.toMediaTypeOrNull())
        }

        when (method) {
            // GET sends no body, so the body built above is only attached for the other verbs.
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.post(body)
            HttpMethod.PUT -> requestBuilder.put(body)
            HttpMethod.DELETE -> requestBuilder.method("DELETE", body)
            HttpMethod.PATCH -> requestBuilder.patch(body)
        }

        // Basic auth is added only when both the id and the password are stored. header() replaces
        // any Authorization value already set.
        if (basicID != null && basicPassword != null)
            requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))

        val call = httpClient.okHttpClient.newCall(requestBuilder.build())
        // The call runs asynchronously. IssueCallback passes the outcome to the load callback
        // together with the content type.
        call.enqueue(IssueCallback(httpClient, callback, contentType))
    }

    // Applies the lookup to each value, keeping the raw value where the lookup gives nothing
    fun formatCustomFieldValue(field: CustomFieldDTO, transform: (String) -> String?): String? {
        if (field.multiple) {
            // A null list gives null. For example, values ["1","2"] where the lookup gives "Dev"
            // and null become "Dev, 2".
            val list = field.values?.map { transform(it) ?: it } ?: return null
            return list.joinToString(", ")
        }
        // A single-value field with no value gives null, without calling the lookup.
        val value = field.value ?: return null
        return transform(value) ?: value
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_issue_detail, menu)
        // The menu is kept so that populateViews can hide the edit item if the project is not
        // valid.
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.issueDetailWebButton) {
            val account = Session.account
            if (account != null) {
                // The page URL is built from the stored domain as it is, followed by /issues/ and
                // the issue id.
                val urlText = "${account.domain}/issues/${issue.issueID}"
                val uri = Uri.parse(urlText)
                // The browser is only started for a non-empty Uri.
                if (uri != Uri.EMPTY) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
        } else if (item.itemId == R.id.issueDetailEditButton && this::project.isInitialized) {
            val intent = Intent(activity, IssueEditActivity::class.java)
            intent.putExtra("project", project)
            intent.putExtra("issue", issue)
            // If the edit screen is already on the back stack, these flags clear what is above it
            // and reuse it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivityForResult(intent, editRequestCode)
        }

        // The superclass result is returned for every item, including the home button.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("isIssueUpdated", false) == true
                || data?.getBooleanExtra("isAttachmentDeleted", false) == true)
                // recreate() runs onCreate again, which fetches and draws the issue anew.
                recreate()

            if (data?.getBooleanExtra("isIssueDeleted", false) == true) {
                // The deletion is passed on to the screen that opened this one. If an update flag
                // was also set, recreate is requested and then finish still runs.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        if (requestCode == spentHoursRequestCode && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("isIssueSpentHours", false) == true)
                // After spent hours are logged, the activity is recreated so the spent-hours total
                // is reloaded.
                recreate()
        }
    }
}
