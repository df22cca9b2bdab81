/*
 * Lets the user create or edit one time entry for an issue and send it to the server. onCreate
 * reads the issue and an optional existing entry from the intent, loads the account's activity
 * choices and binds each field view; any change made through EditWatcher sets the edited flag. The
 * save menu item collects the field values into a time_entry map and builds an OkHttp request by
 * hand: POST for a new entry, PUT with the entry id otherwise, with an API key header and optional
 * Basic auth. The edited flag makes both the up button and back press ask before discarding.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.format.DateFormat
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.ids.ViewIds
import app.account.BaseActivity
import app.account.SpentHoursActivityPicker
import app.account.SpentHourDeleteClickListener
import app.account.SpentHoursSaveCallback
import app.account.ShowErrorDialogCallback
import app.account.EmptyCallback
import app.account.sync.CreatedStatusCallback
import app.network.ApiClient
import app.network.ContentType
import app.network.DialogHelper
import app.network.HttpMethod
import app.network.Session
import app.progress.ProgressOverlay
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.SpentHourDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDAO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.nio.charset.Charset

class IssueSpentHoursEditActivity : BaseActivity() {

    private lateinit var issue: IssueDTO
    lateinit var loading: ProgressOverlay
    /**
     * Null means a new entry is being created; a non-null value supplies the initial field values
     * and the id used when saving.
     */
    @JvmField var spentHour: SpentHourDTO? = null
    /**
     * Fixed once in onCreate and used only to hide or wire the delete section; saving decides
     * between POST and PUT from spentHour's id instead.
     */
    private var isNew = false
    /**
     * Only ever set to true in this class, so once any field changes, leaving always goes through
     * the discard dialog.
     */
    var edited = false
    /**
     * Stays empty when no account id is available at onCreate. The same list feeds the picker and
     * the lookup on save, so both see the same order.
     */
    private var activityOptions: ArrayList<TimeEntryActivityDTO> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null cast, so it throws when the "issue" extra is missing.
        issue = intent.getSerializableExtra("issue") as IssueDTO
        val project = intent.getSerializableExtra("project") as ProjectDTO
        // A safe cast: a missing or wrongly typed extra yields null, which switches the screen
        // into create mode.
        spentHour = intent.getSerializableExtra("spentHour") as? SpentHourDTO
        isNew = spentHour == null
        Session.account?.pkID?.also {
            activityOptions = TimeEntryActivityDAO.get(it)
        }

        setContentView(R.layout.activity_issue_spent_hours_edit)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.commonToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.SPENT_HOURS_EDIT_TITLE)
        loading = ProgressOverlay(activity as Context, layoutInflater, findViewById(android.R.id.content))


        findViewById<TextView>(ViewIds.issueSpentHoursEditIssueId).text = "#${issue.issueID}"
        findViewById<TextView>(ViewIds.issueSpentHoursEditIssueSubject).text = issue.subject

        findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditSpentOn)
            .showDatePicker(spentHour?.spentOn, EditWatcher())

        // The input type allows digits and a decimal point but no sign.
        findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditHours)
            .showTextInputDialog(spentHour?.hours?.toString(), InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, EditWatcher())
        findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditComments)
            .showTextInputDialog(spentHour?.comments, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditWatcher())
        findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditActivity)
            .showSingleChoiceDialog(activityOptions, true,SpentHoursActivityPicker(this))

        if(isNew){
            //削除ボタンを利用不可に
            findViewById<LinearLayout>(ViewIds.issueSpentHoursEditDeleteSection).visibility = View.GONE
        }else{
            //削除ボタンを設定
            findViewById<Button>(ViewIds.issueSpentHoursEditDeleteButton)
                .setOnClickListener(SpentHourDeleteClickListener(this))
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_issue_spent_hours_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    //編集有無のフラグ提供クラス
    open inner class EditWatcher : TitleLabelClickableItemView.ChangeListener{
        /**
         * Each field gets its own watcher instance, but every one writes the activity's shared
         * flag.
         */
        override fun onChanged() {
            edited = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Returns false without calling super, so up navigation stops at the dialog; with
                // no edits it falls through to super at the end.
                if (edited) {
                    confirmDiscard()
                    return false
                }
            }
            R.id.issueSpentHoursEditSaveButton -> {
                //保存
                val client = ApiClient()

                val spentHoursId = spentHour?.spentHourID
                val issueId = issue.issueID
                // Empty or non-numeric text becomes null, which is then sent as an empty string
                // for hours.
                val hours = findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditHours).text?.toFloatOrNull()
                val spentOn = findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditSpentOn).selectionDate
                // The picker's selection is resolved against activityOptions, so the list must not
                // change between onCreate and saving.
                val activityId = findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditActivity)
                    .getSelectedItem(activityOptions)?.timeEntryActivityID?.toInt()
                val comments = findViewById<TitleLabelClickableItemView>(ViewIds.issueSpentHoursEditComments).text
                val onSuccess = SpentHoursSaveCallback(this)
                val onError = ShowErrorDialogCallback(this)

                val timeEntry = HashMap<String, Any>()
                // The id is written into the body only when an existing entry is being edited.
                spentHoursId?.also {
                    timeEntry["id"] = it
                }
                val isCreate = spentHoursId == null
                timeEntry["issue_id"] = issueId
                timeEntry["hours"] = hours ?: ""
                // Formats as zero-padded year-month-day; if the formatted result is not a String,
                // spent_on is left out of the body.
                spentOn?.let { DateFormat.format("yyyy-MM-dd", it) as? String }?.also {
                    timeEntry["spent_on"] = it
                }
                activityId?.also {
                    timeEntry["activity_id"] = it
                }
                comments?.also {
                    timeEntry["comments"] = it
                }
                // Wraps the fields so the JSON body becomes {"time_entry": {...}}.
                val body = hashMapOf("time_entry" to timeEntry)

                // 新規はPOST、既存はPUTで送信
                val path = if (isCreate) "/time_entries.json" else "/time_entries/%d.json".format(spentHoursId)
                val method = if (isCreate) HttpMethod.POST else HttpMethod.PUT
                // Wraps the success and error callbacks into one handler that the network callback
                // reports to.
                val handler = CreatedStatusCallback(onSuccess, onError)
                val contentType = ContentType.JSON

                val headers = HashMap<String, String>()
                if (Session.account == null) {
                    Session.account = AccountDAO.getCurrent()
                }
                // Falls back to the stored current account when the session has none, and throws
                // if there is still none.
                val account = Session.account ?: throw Exception()
                headers["X-Redmine-API-Key"] = account.apiKey ?: ""
                // ドメイン末尾のスラッシュを除去してパスを連結
                val domain = account.domain
                // Drops one trailing slash so joining it with the path, which starts with "/",
                // does not produce a double slash.
                val baseUrl = if (domain != null && domain.endsWith("/")) {
                    domain.substring(0, domain.length - 1)
                } else {
                    domain
                }
                val url = "$baseUrl$path"

                val httpClient = client.client
                val basicId = Session.account?.basicID
                val basicPassword = Session.account?.basicPassword
                val headerBuilder = Headers.Builder()
                for ((key, value) in headers) {
                    headerBuilder.add(key, value)
                }
                // Only POST or PUT reaches here, so the else branch builds the request; the GET
                // branch would put the body into query parameters instead.
                val requestBuilder = if (method == HttpMethod.GET) {
                    try {
                        val urlBuilder = url.toHttpUrl().newBuilder()
                        body.forEach { key, value -> urlBuilder.addQueryParameter(key, value.toString()) }
                        Request.Builder().also {
                            it.url(urlBuilder.build())
                            it.headers(headerBuilder.build())
                        }
                    } catch (e: IllegalArgumentException) {
                        handler.errorCallback.invoke(e.localizedMessage)
                        return super.onOptionsItemSelected(item)
                    }
                } else {
                    Request.Builder().also {
                        it.url(url)
                        it.headers(headerBuilder.build())
                    }
                }

                val mediaType = when (contentType) {
                    ContentType.JSON -> "application/json; charset=utf-8"
                    ContentType.HTML -> "text/html; charset=utf-8"
                    ContentType.IMAGE -> "image/jpeg;"
                }
                // In the JSON case, JSONObject also converts the nested time_entry map into a
                // nested object.
                val requestBody = if (contentType == ContentType.HTML) {
                    FormBody.Builder().also { formBuilder ->
                        body.forEach { key, value -> formBuilder.add(key, value.toString()) }
                    }.build()
                } else {
                    val json = JSONObject(body).toString()
                    json.toRequestBody(mediaType.toMediaTypeOrNull())
                }
                // Attaches the body according to the method; for this screen that is post or put.
                when (method) {
                    HttpMethod.GET -> requestBuilder.get()
                    HttpMethod.POST -> requestBuilder.post(requestBody)
                    HttpMethod.PUT -> requestBuilder.put(requestBody)
                    HttpMethod.DELETE -> requestBuilder.method("DELETE", requestBody)
                    HttpMethod.PATCH -> requestBuilder.patch(requestBody)
                }
                // The Basic header is added only when both the id and the password are set.
                // NO_WRAP keeps the Base64 text on one line, since a header value cannot contain
                // line breaks.
                if (basicId != null && basicPassword != null) {
                    val credentials = "$basicId:$basicPassword".toByteArray(Charset.defaultCharset())
                    requestBuilder.header("Authorization", "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP))
                }
                val call = httpClient.okHttpClient.newCall(requestBuilder.build())
                // Runs asynchronously: the menu handler returns at once, and success or failure
                // arrives later through the handler.
                call.enqueue(EmptyCallback(httpClient, handler, contentType))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Unsaved edits show the discard dialog instead of leaving the screen.
        if(edited){
            confirmDiscard()
            return
        }
        super.onBackPressed()
    }

    private fun confirmDiscard(){
        DialogHelper(this)
            .showDialog(DialogHelper.DialogParams().apply {
                this.message = getString(R.string.INFO_EDIT_DATA)
                // Only the OK action is set here; it finishes the activity and drops any unsaved
                // values.
                actionOK = DialogInterface.OnClickListener { _, _ -> finish() }
            })
    }
}
