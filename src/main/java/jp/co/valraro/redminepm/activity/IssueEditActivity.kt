/*
 * Edits one issue on a screen whose choice rows are filled from locally stored master data, then
 * sends the result as JSON to the current account's server. onCreate reads the project and issue
 * extras, binds the fixed rows and any existing attachments, and calls bindProjectItems; that
 * method loads the project's trackers, statuses, priorities, users, categories, versions and
 * custom fields, and runs again whenever a project is picked. Choices stay in the row views and in
 * customFieldValues until save reads them back into one request map. Chosen photos are uploaded
 * first, and save sends the token of each attachment marked provisional. Every request goes
 * through send, and the edit flags decide whether leaving the screen asks for confirmation.
 */
package jp.co.valraro.redminepm.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.account.AttachmentPickerActivity
import app.account.EmptyCallback
import app.account.FinishOnClickListener
import app.account.ImageUploadCallback
import app.account.IssueCallback
import app.account.IssueCreateCallback
import app.account.IssueSpentHoursCallback
import app.account.IssueUpdateCallback
import app.account.UploadCallback
import app.network.Constants
import app.network.ContentType
import app.network.DialogHelper
import app.network.FileRequestBody
import app.network.HttpClient
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.InputDialog
import app.network.ResponseListener
import app.network.Session
import app.progress.AttachmentView
import app.progress.ProgressOverlay
import app.ui.ids.ViewIds
import com.google.gson.Gson
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AttachmentDTO
import jp.co.valraro.redminepm.dto.CustomFieldDAO
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.CustomFieldFormat
import jp.co.valraro.redminepm.dto.EmptyDTO
import jp.co.valraro.redminepm.dto.IssueCategoryDAO
import jp.co.valraro.redminepm.dto.IssueCategoryDTO
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.IssuePriorityDAO
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.IssueStatusDAO
import jp.co.valraro.redminepm.dto.IssueStatusDTO
import jp.co.valraro.redminepm.dto.ProjectDAO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.UserDAO
import jp.co.valraro.redminepm.dto.UserDTO
import jp.co.valraro.redminepm.dto.VersionDAO
import jp.co.valraro.redminepm.dto.VersionDTO
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Creates an issue (extra "project", may be null) or updates one (extras "project", "issue"); photos are uploaded first and sent as tokens.
 */
class IssueEditActivity : AttachmentPickerActivity() {

    /**
     * Set by the change listener of every row and every custom-field editor; once true,
     * confirmFinish asks before leaving instead of closing.
     */
    @JvmField var isCommentEdited = false
    @JvmField var isIssueUpdated = false
    /**
     * Read by confirmFinish: with no unsaved edits, a true value closes the screen with RESULT_OK
     * and "isIssueUpdated" so the caller can reload.
     */
    @JvmField var isSpentHoursChanged = false
    /**
     * Existing attachments of the issue plus chosen files, in the same order as the attachment
     * rows; save sends only the entries marked provisional.
     */
    @JvmField var attachments = ArrayList<AttachmentDTO>()

    var project: ProjectDTO? = null
    var issue: IssueDTO? = null
    /**
     * Created in onCreate right after the layout is set; getLoader or any request before that
     * throws, because the lateinit property is still unset.
     */
    lateinit var loading: ProgressOverlay
    /**
     * pkID of the session account, or 0 when there is none; every DAO lookup is keyed by it.
     */
    private var accountID = 0

    /**
     * Replaced by bindProjectItems for each project; save resolves the selected rows against these
     * same lists, so the rows and the lists must come from the same bind.
     */
    private var trackers = ArrayList<TrackerDTO>()
    private var statuses = ArrayList<IssueStatusDTO>()
    private var priorities = ArrayList<IssuePriorityDTO>()
    private var users = ArrayList<UserDTO>()
    private var categories = ArrayList<IssueCategoryDTO>()
    private var versions = ArrayList<VersionDTO>()
    private var customFields = ArrayList<CustomFieldDTO>()
    /**
     * Current value of each single-value custom field, keyed by customFieldID; seeded in
     * bindProjectItems, updated by the editors, and sent as "" when null.
     */
    private val customFieldValues = HashMap<Int, String?>()
    /**
     * Eleven choices: 0, 10, 20 and so on up to 100.
     */
    private val doneRatios = (0..100 step 10).toList()
    /**
     * Matched in onActivityResult to recognise the return from the spent-hours list.
     */
    private val spentHoursRequestCode = 4

    companion object {
        /** The progress overlay of [activity]. */
        @JvmStatic
        fun getLoader(activity: IssueEditActivity): ProgressOverlay = activity.loading
    }

    /** Marks the screen edited. */
    inner class EditWatcher : TitleLabelClickableItemView.ChangeListener {
        override fun onChanged() {
            isCommentEdited = true
        }
    }

    /** Single choice over [list]: [checked] marks the current item, [selected] stores the choice. */
    inner class Choice<T>(
        private val label: (T) -> String,
        private val checked: (T) -> Boolean,
        private val selected: (T?) -> Unit,
        private val list: List<T>
    ) : TitleLabelClickableItemView.SingleChoiceHandler<T> {
        override fun itemLabel(item: T): String = label(item)
        override fun isChecked(item: T): Boolean = checked(item)
        /**
         * Maps the dialog index back to the item at the same index of list, so the dialog must
         * show list in this order; a null index passes null, which clears the choice.
         */
        override fun onIndexSelected(index: Int?) = selected(index?.let { list[it] })
        /**
         * Any change through a choice dialog also counts as an edit for confirmFinish.
         */
        override fun onChanged() {
            isCommentEdited = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null for a missing extra or one of another type; a null issue puts the screen
        // in create mode and a null project leaves the project to be chosen.
        project = intent.getSerializableExtra("project") as? ProjectDTO
        issue = intent.getSerializableExtra("issue") as? IssueDTO
        // send and accountID both need an account, so an empty session is filled from the stored
        // current account.
        if (Session.account == null) {
            Session.account = AccountDAO.getCurrent()
        }
        accountID = Session.account?.pkID ?: 0

        setContentView(R.layout.activity_issue_edit)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.commonToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Built after setContentView because it attaches to the content view.
        loading = ProgressOverlay(activity as Context, layoutInflater, findViewById(android.R.id.content))

        // A local copy lets the compiler smart-cast the mutable property for the rest of onCreate.
        val issue = issue
        supportActionBar?.title = if (issue == null) getString(R.string.ISSUE_CREATE_TITLE) else getString(R.string.ISSUE_EDIT_TITLE)
        findViewById<TextView>(ViewIds.issueEditId).apply {
            // For example, issue 42 shows "#42"; in create mode the row is hidden.
            text = if (issue == null) "" else "#${issue.issueID}"
            visibility = if (issue == null) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(ViewIds.issueEditSubjectTitle).text = getString(R.string.ISSUE_SUBJECT)
        findViewById<EditText>(ViewIds.issueEditSubject).setText(issue?.subject)
        findViewById<EditText>(ViewIds.issueEditDescription).setText(issue?.description)

        // The project can be chosen only for a new issue opened from the all-projects list.
        findViewById<TitleLabelClickableItemView>(ViewIds.issueEditProject).apply {
            label = getString(R.string.ISSUE_PROJECT)
            text = project?.name
            if (project == null) {
                // The false argument is passed through as it stands; { false } leaves no project
                // checked at first, and each pick reloads every row for that project.
                val projects = ProjectDAO.get(accountID, false)
                showSingleChoiceDialog(projects, true, Choice({ it.name }, { false }, {
                    project = it
                    bindProjectItems()
                }, projects))
            }
        }

        // Comment, spent hours and delete belong to an existing issue only.
        val editOnly = if (issue == null) View.GONE else View.VISIBLE
        findViewById<EditText>(ViewIds.issueEditComment).visibility = editOnly
        findViewById<View>(ViewIds.issueEditDeleteButton).apply {
            visibility = editOnly
            setOnClickListener { confirmDelete() }
        }
        findViewById<TitleLabelClickableItemView>(ViewIds.issueEditSpentHours).apply {
            visibility = editOnly
            label = getString(R.string.ISSUE_SPENT_HOURS)
            text = issue?.spentHours?.toString()
            // Opened for a result so that onActivityResult can reload the issue when the spent
            // hours change.
            setOnClickListener {
                val intent = Intent(activity, IssueSpentHoursListActivity::class.java)
                intent.putExtra("issue", issue)
                intent.putExtra("project", project)
                this@IssueEditActivity.startActivityForResult(intent, spentHoursRequestCode)
            }
        }

        findViewById<View>(ViewIds.issueEditAddAttachment).setOnClickListener {
            val labels = listOf(getString(R.string.COMMON_CAMERA), getString(R.string.ISSUE_ATTACHMENT_LIBRARY))
            // Index 0 opens the camera; any other index opens the library.
            InputDialog.show(InputDialog(this, "", labels, -1, false) { _, index ->
                if (index == 0) launchCamera() else pickFromLibrary()
            })
        }
        // Each existing attachment is added at the end, so its row index equals its position in
        // attachments.
        issue?.attachments?.forEach {
            attachments.add(it)
            addAttachmentView(attachments.size - 1, it)
        }

        // Returns early with no project, so a new issue from the all-projects list shows empty
        // choice rows until a project is picked.
        bindProjectItems()
    }

    /**
     * Fills the choices of the current project from the local master data and binds every field row.
     */
    fun bindProjectItems() {
        // Prefers the chosen project over the issue's own; with neither, no row is bound.
        val projectID = project?.projectID ?: issue?.project?.id ?: return
        val issue = issue
        trackers = TrackerDAO.get(accountID, projectID)
        statuses = IssueStatusDAO.get(accountID, projectID)
        priorities = IssuePriorityDAO.get(accountID)
        users = UserDAO.get(accountID, projectID)
        categories = IssueCategoryDAO.get(accountID, projectID)
        versions = VersionDAO.get(accountID, projectID)

        // Defaults are the issue's own value, else the first tracker and the status and priority
        // flagged default; with none flagged the ID stays null and nothing is checked.
        var trackerID = issue?.tracker?.id ?: trackers.firstOrNull()?.trackerID
        var statusID = issue?.issueStatus?.id ?: statuses.firstOrNull { it.isDefault }?.issueStatusID
        var priorityID = issue?.priority?.id ?: priorities.firstOrNull { it.isDefault }?.issuePropertyID
        // The lambdas capture these local vars, so after picking tracker 3 the variable is 3 and
        // reopening the dialog marks tracker 3.
        bindChoice(ViewIds.issueEditTracker, R.string.ISSUE_TRACKER, trackers, true, { it.name }, { it.trackerID == trackerID }) { trackerID = it?.trackerID }
        bindChoice(ViewIds.issueEditStatus, R.string.ISSUE_STATUS, statuses, true, { it.name }, { it.issueStatusID == statusID }) { statusID = it?.issueStatusID }
        bindChoice(ViewIds.issueEditPriority, R.string.ISSUE_PRIORITY, priorities, true, { it.name }, { it.issuePropertyID == priorityID }) { priorityID = it?.issuePropertyID }
        // These rows pass no selection handler, so the pick lives only in the row and save reads
        // it back with getSelectedItem.
        bindChoice(ViewIds.issueEditAssigned, R.string.ISSUE_ASSIGNED, users, false, { userName(it) }, { it.userID == issue?.assignedTo?.id }, null)
        bindChoice(ViewIds.issueEditCategory, R.string.ISSUE_CATEGORY, categories, false, { it.name }, { it.issueCategoryID == issue?.issueCategory?.id }, null)
        bindChoice(ViewIds.issueEditVersion, R.string.ISSUE_VERSION, versions, false, { it.name }, { it.versionID == issue?.version?.id }, null)
        // A new issue checks 0, shown as "0%".
        bindChoice(ViewIds.issueEditDoneRatio, R.string.ISSUE_DONE_RATIO, doneRatios, true, { "$it%" }, { it == (issue?.doneRatio ?: 0) }, null)

        // EditWatcher only marks the screen edited; save reads the dates and texts back from the
        // rows.
        item(ViewIds.issueEditStartDate, R.string.ISSUE_START_DATE).showDatePicker(issue?.startDate, EditWatcher())
        item(ViewIds.issueEditDueDate, R.string.ISSUE_DUEDATE).showDatePicker(issue?.dueDate, EditWatcher())
        item(ViewIds.issueEditEstimateHours, R.string.ISSUE_ESTIMATE_HOURS)
            .showTextInputDialog(issue?.estimatedHours?.toString(), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, EditWatcher())
        item(ViewIds.issueEditParent, R.string.ISSUE_PARENT)
            .showTextInputDialog(issue?.parent?.id?.toString(), InputType.TYPE_CLASS_NUMBER, EditWatcher())

        // An existing issue brings its own fields and values; a new one gets the fields of the new-issue form.
        customFields = issue?.customFields ?: CustomFieldDAO.get(accountID, projectID).filter { it.existsNew }.let { ArrayList(it) }
        val customFieldList = findViewById<LinearLayout>(ViewIds.issueEditCustomFieldList)
        // Rebinding for another project would otherwise keep the previous project's rows.
        customFieldList.removeAllViews()
        for (field in customFields) {
            // Seeds each value before the editor reads it: the default for a new issue, the
            // current value for an existing one.
            customFieldValues[field.customFieldID] = if (issue == null) field.defaultValue else field.value
            val view = TitleLabelClickableItemView(this)
            // Required fields get " * " after their name.
            view.label = if (field.required) "${field.name} * " else field.name
            bindCustomField(view, field)
            customFieldList.addView(view)
        }
    }

    private fun item(id: Int, labelID: Int): TitleLabelClickableItemView =
        findViewById<TitleLabelClickableItemView>(id).apply { label = getString(labelID) }

    /** Binds row [id] as a single choice; [onSelected] null keeps the choice in the row only. */
    private fun <T> bindChoice(id: Int, labelID: Int, list: List<T>, haveAll: Boolean, label: (T) -> String, checked: (T) -> Boolean, onSelected: ((T?) -> Unit)?) {
        // With onSelected null the handler does nothing, so only the row keeps the pick.
        item(id, labelID).showSingleChoiceDialog(list, haveAll, Choice(label, checked, { onSelected?.invoke(it) }, list))
    }

    /** Sets up the editor of one custom field by its format; multiple-value fields keep their values. */
    private fun bindCustomField(view: TitleLabelClickableItemView, field: CustomFieldDTO) {
        val id = field.customFieldID
        val value = customFieldValues[id]
        // Fields with several values only list them joined by ", " and get no editor; save sends
        // their values unchanged.
        if (field.multiple) {
            view.text = field.values?.joinToString(", ")
            return
        }
        when (field.fieldFormat) {
            CustomFieldFormat.LIST.rawValue -> {
                val list = field.list ?: emptyList()
                // A null option list gives an empty dialog; the chosen string itself becomes the
                // value.
                view.showSingleChoiceDialog(list, false, Choice({ it }, { it == value }, { customFieldValues[id] = it }, list))
            }
            CustomFieldFormat.BOOL.rawValue -> {
                // The label shown is each pair's value, while its key is what gets stored and
                // compared.
                val list = CustomFieldDAO.getBoolList()
                view.showSingleChoiceDialog(list, false, Choice({ it.value }, { it.key == value }, { customFieldValues[id] = it?.key }, list))
            }
            // User and version fields store the ID as a string and compare it the same way, so
            // user 7 is stored and checked as "7".
            CustomFieldFormat.USER.rawValue ->
                view.showSingleChoiceDialog(users, false, Choice({ userName(it) }, { it.userID.toString() == value }, { customFieldValues[id] = it?.userID?.toString() }, users))
            CustomFieldFormat.VERSION.rawValue ->
                view.showSingleChoiceDialog(versions, false, Choice({ it.name }, { it.versionID.toString() == value }, { customFieldValues[id] = it?.versionID?.toString() }, versions))
            CustomFieldFormat.DATE.rawValue -> {
                // A value that does not parse as yyyy-MM-dd starts the picker with no date instead
                // of throwing.
                val date = value?.let { runCatching { dateFormat().parse(it) }.getOrNull() }
                view.showDatePicker(date, object : TitleLabelClickableItemView.ChangeListener {
                    override fun onChanged() {
                        isCommentEdited = true
                        // A cleared date stores null, which save then sends as "".
                        customFieldValues[id] = view.selectionDate?.let { dateFormat().format(it) }
                    }
                })
            }
            else -> {
                // INT allows signed integers, FLOAT signed decimals, TEXT several lines; every
                // other format is plain one-line text.
                val inputType = when (field.fieldFormat) {
                    CustomFieldFormat.INT.rawValue -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                    CustomFieldFormat.FLOAT.rawValue -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    CustomFieldFormat.TEXT.rawValue -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    else -> InputType.TYPE_CLASS_TEXT
                }
                view.showTextInputDialog(value, inputType, object : TitleLabelClickableItemView.ChangeListener {
                    override fun onChanged() {
                        isCommentEdited = true
                        // The typed text is stored as it is, without checking it against the
                        // format.
                        customFieldValues[id] = view.text
                    }
                })
            }
        }
    }

    /** A user's name in the order of the UI language. */
    private fun userName(user: UserDTO): String {
        // When the device language is in the list the family name comes first, so last "Sato" and
        // first "Ken" show as "Sato Ken".
        val familyFirst = Constants.familyNameFirstLanguages.contains(Locale.getDefault().language)
        val parts = if (familyFirst) listOf(user.lastName, user.firstName) else listOf(user.firstName, user.lastName)
        // Null or empty parts are dropped, so a user with only a first name shows just that, and
        // one with neither shows "".
        return parts.filter { !it.isNullOrEmpty() }.joinToString(" ")
    }

    /**
     * A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
     * Locale.US keeps the digits ASCII on any device.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Adds the row of [attachment] at [index] of the attachment list.
     */
    fun addAttachmentView(index: Int, attachment: AttachmentDTO) {
        val view = AttachmentView(this, null, 2)
        view.attachment = attachment
        val list = findViewById<LinearLayout>(ViewIds.issueEditAttachmentList)
        // The index is clamped to the current row count, so a larger index appends instead of
        // making addView throw.
        list.addView(view, minOf(index, list.childCount))
    }

    /**
     * Uploads the chosen photo; its token is sent with the issue on save.
     */
    override fun onFileChosen(file: File) {
        // The loader is hidden by the completion lambda given to ImageUploadCallback.
        loading.show()
        val stream = FileInputStream(file)
        val body = FileRequestBody(stream)
        val upload = UploadCallback(ImageUploadCallback(this, file) { loading.hide() })
        // The file name is URL-encoded as UTF-8, so "a b.jpg" becomes "a+b.jpg"; the body streams
        // straight from the file.
        send(HttpMethod.POST, "/uploads.json?filename=" + URLEncoder.encode(file.name, "UTF-8"), body,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The stream is closed once the call ends, whether it failed or answered.
                    stream.close()
                    upload.onFailure(call, e)
                }

                override fun onResponse(call: Call, response: Response) {
                    stream.close()
                    upload.onResponse(call, response)
                }
            })
        // send returns without a request when there is no account, so neither callback runs and
        // the stream is closed here instead.
        if (Session.account == null) stream.close()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_issue_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                confirmFinish()
                return true
            }
            // save returns nothing, so the item also reaches the superclass handler.
            R.id.issueEditSaveButton -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back goes through the same check as the up button instead of closing at once.
     */
    override fun onBackPressed() {
        confirmFinish()
    }

    /** Leaving with unsaved edits asks first; a spent-hours change alone is reported as an update. */
    private fun confirmFinish() {
        val subject = findViewById<EditText>(ViewIds.issueEditSubject).text.toString()
        val description = findViewById<EditText>(ViewIds.issueEditDescription).text.toString()
        val comment = findViewById<EditText>(ViewIds.issueEditComment).text.toString()
        // For a new issue the base values are "", so an empty subject and description with no
        // comment count as unchanged.
        val textEdited = subject != (issue?.subject ?: "") || description != (issue?.description ?: "") || comment.isNotEmpty()
        if (isCommentEdited || textEdited) {
            // With edits pending, the dialog decides whether to leave and no result is set here.
            DialogHelper(this).showDialog(DialogHelper.DialogParams(message = getString(R.string.INFO_EDIT_DATA), actionOK = FinishOnClickListener(this)))
            return
        }
        if (isSpentHoursChanged) {
            setResult(Activity.RESULT_OK, Intent().putExtra("isIssueUpdated", true))
        }
        finish()
    }

    /**
     * Sends the issue: POST /issues.json for a new one, PUT /issues/{id}.json for an existing one.
     */
    fun save() {
        val issue = issue
        val subject = findViewById<EditText>(ViewIds.issueEditSubject).text.toString()
        // Same project rule as bindProjectItems: the chosen project first, else the issue's own.
        val projectID = project?.projectID ?: issue?.project?.id
        if (subject.isBlank() || projectID == null) {
            // When both are missing the project is reported, not the subject; a subject of only
            // spaces counts as blank.
            val name = getString(if (projectID == null) R.string.ISSUE_PROJECT else R.string.ISSUE_SUBJECT)
            DialogHelper(this).showErrorDialog(getString(R.string.ERROR_REQUIRED, name))
            return
        }
        // A cleared value is sent as "" on update, which Redmine stores as empty; a new issue leaves it out.
        val empty: Any? = if (issue == null) null else ""
        // Null entries are dropped before sending, so an unset field of a new issue is left out of
        // the request.
        val values = HashMap<String, Any?>()
        values["project_id"] = projectID
        values["subject"] = subject
        values["description"] = findViewById<EditText>(ViewIds.issueEditDescription).text.toString()
        // Tracker, status and priority have no "" fallback, so a missing choice leaves them out
        // even on update.
        values["tracker_id"] = item(ViewIds.issueEditTracker).getSelectedItem(trackers)?.trackerID
        values["status_id"] = item(ViewIds.issueEditStatus).getSelectedItem(statuses)?.issueStatusID
        values["priority_id"] = item(ViewIds.issueEditPriority).getSelectedItem(priorities)?.issuePropertyID
        values["assigned_to_id"] = item(ViewIds.issueEditAssigned).getSelectedItem(users)?.userID ?: empty
        values["category_id"] = item(ViewIds.issueEditCategory).getSelectedItem(categories)?.issueCategoryID ?: empty
        values["fixed_version_id"] = item(ViewIds.issueEditVersion).getSelectedItem(versions)?.versionID ?: empty
        // The ratio itself is sent, for example 30.
        values["done_ratio"] = item(ViewIds.issueEditDoneRatio).getSelectedItem(doneRatios)
        values["start_date"] = item(ViewIds.issueEditStartDate).selectionDate?.let { dateFormat().format(it) } ?: empty
        values["due_date"] = item(ViewIds.issueEditDueDate).selectionDate?.let { dateFormat().format(it) } ?: empty
        // "1.5" is sent as 1.5; text that does not parse is treated as cleared.
        values["estimated_hours"] = item(ViewIds.issueEditEstimateHours).text?.toDoubleOrNull() ?: empty
        // "12" is sent as 12; text that is not an integer is treated as cleared.
        values["parent_issue_id"] = item(ViewIds.issueEditParent).text?.toIntOrNull() ?: empty
        if (customFields.isNotEmpty()) {
            values["custom_fields"] = customFields.map {
                // Multiple-value fields send their value list; single-value fields send the stored
                // string, or "" when none.
                hashMapOf("id" to it.customFieldID, "value" to if (it.multiple) it.values else (customFieldValues[it.customFieldID] ?: ""))
            }
        }
        // Attachments already on the server are not resent; only uploaded-but-unsaved ones add
        // their token.
        val uploads = attachments.filter { it.isProvisional }
        if (uploads.isNotEmpty()) {
            values["uploads"] = uploads.map {
                hashMapOf("token" to it.token, "filename" to it.fileName, "content_type" to it.contentType)
            }
        }
        val comment = findViewById<EditText>(ViewIds.issueEditComment).text.toString()
        // notes exist only for an update and only when a comment was typed.
        if (issue != null && comment.isNotEmpty()) {
            values["notes"] = comment
        }

        loading.show()
        val client = HttpClient()
        // Gson wraps the fields as {"issue": {...}} after the nulls are filtered out.
        val body = Gson().toJson(hashMapOf("issue" to values.filterValues { it != null }))
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        if (issue == null) {
            // A new issue is posted and its response parsed as an issue; an update is a PUT
            // handled by EmptyCallback.
            send(HttpMethod.POST, "/issues.json", body, IssueCallback(client, IssueCreateCallback(this), ContentType.JSON), client)
        } else {
            send(HttpMethod.PUT, "/issues/${issue.issueID}.json", body, EmptyCallback(client, IssueUpdateCallback(this), ContentType.JSON), client)
        }
    }

    private fun item(id: Int): TitleLabelClickableItemView = findViewById(id)

    /** Asks, then deletes the issue with DELETE /issues/{id}.json and closes with "isIssueDeleted". */
    private fun confirmDelete() {
        // Nothing happens in create mode, where the delete button is hidden.
        val issue = issue ?: return
        DialogHelper(this).showDialog(DialogHelper.DialogParams(message = getString(R.string.INFO_DELETE_DATA), actionOK = DialogInterface.OnClickListener { _, _ ->
            loading.show()
            val client = HttpClient()
            send(HttpMethod.DELETE, "/issues/${issue.issueID}.json", null, EmptyCallback(client, object : ResponseListener<EmptyDTO> {
                override fun onSuccess(response: HttpResponse<EmptyDTO>?) {
                    // The caller learns from "isIssueDeleted" that the issue is gone.
                    setResult(Activity.RESULT_OK, Intent().putExtra("isIssueDeleted", true))
                    finish()
                }

                override fun onError(code: Int, message: String?) {
                    // On failure the screen stays open and shows the server message, or the
                    // generic error when there is none.
                    loading.hide()
                    DialogHelper(activity).showErrorDialog(message ?: getString(R.string.ERROR_SYSTEM))
                }
            }, ContentType.JSON), client)
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an existing issue has spent hours to reload.
        val issue = issue ?: return
        // Back from the spent-hours list: reload the issue for its new total.
        if (requestCode == spentHoursRequestCode && resultCode == Activity.RESULT_OK && data?.getBooleanExtra("isIssueSpentHours", false) == true) {
            loading.show()
            val client = HttpClient()
            send(HttpMethod.GET, "/issues/${issue.issueID}.json", null, IssueCallback(client, IssueSpentHoursCallback(this), ContentType.JSON), client)
        }
    }

    /**
     * Sends [body] to [path] of the current account with its API key (and Basic credentials when both are set).
     */
    private fun send(method: HttpMethod, path: String, body: RequestBody?, callback: Callback, client: HttpClient = HttpClient()) {
        // Without an account no request is made and the callback is never called.
        val account = Session.account ?: return
        val domain = account.domain.removeSuffix("/")
        val builder = Request.Builder().url(domain + path).header("X-Redmine-API-Key", account.apiKey)
        val basicID = account.basicID
        val basicPassword = account.basicPassword
        // Basic credentials are added only when both parts are set, alongside the API key.
        if (basicID != null && basicPassword != null) {
            builder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
        }
        // GET and DELETE carry no body; any other method is sent by name with body.
        when (method) {
            HttpMethod.GET -> builder.get()
            HttpMethod.DELETE -> builder.delete()
            else -> builder.method(method.name, body)
        }
        // enqueue returns at once, and OkHttp calls the callback later on one of its background
        // threads, not on the main thread.
        client.okHttpClient.newCall(builder.build()).enqueue(callback)
    }
}
