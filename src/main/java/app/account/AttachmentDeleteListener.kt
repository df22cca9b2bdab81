/*
 * Deletes the attachment shown by a FileViewActivity after the user confirms it in a dialog. The
 * OK action builds a Redmine DELETE request by hand with OkHttp. It takes the session account,
 * loading the stored current account when the session has none, and uses it for the API key
 * header, the domain and optional basic authentication. The call runs asynchronously, and
 * EmptyCallback passes the outcome to a FileDeleteCallback. That callback is given a closure that
 * returns a deleted flag to the calling screen and closes it.
 */
package app.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.network.ApiClient
import app.network.ContentType
import app.network.DialogHelper
import app.network.HttpMethod
import app.network.Session
import com.google.gson.Gson
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.activity.FileViewActivity
import jp.co.valraro.redminepm.dto.AccountDAO
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset

class AttachmentDeleteListener(private val activity: FileViewActivity): View.OnClickListener {
    /**
     * Process click event
     */
    override fun onClick(view: View) {
        // Prepare attachment delete dialog
        val dialog = DialogHelper(activity.activity)
        val params = DialogHelper.DialogParams()
        params.message = activity.getString(R.string.INFO_DELETE_DATA)
        params.actionOK = DialogInterface.OnClickListener { _, _ ->
            val onDone: () -> Unit = {
                val intent = Intent()
                intent.putExtra("isAttachmentDeleted", true)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            // For a file ID of 12, the path is /attachments/12.json.
            val path = "/attachments/%d.json".format(activity.attachment.fileID)
            val api = ApiClient()
            val method = HttpMethod.DELETE
            val listener = FileDeleteCallback(activity, onDone)
            val contentType = ContentType.JSON
            val headers = HashMap<String, String>()
            // The session account is filled from the stored current account only when it is still
            // null. If both are null, the handler throws a plain Exception before any request is
            // built.
            if (Session.INSTANCE.account == null) {
                Session.INSTANCE.account = AccountDAO.getCurrent()
            }
            val account = Session.INSTANCE.account ?: throw Exception()
            headers["X-Redmine-API-Key"] = account.apiKey
            // Avoid a double slash between the domain and the path
            val url = if (account.domain != "" && account.domain.endsWith("/")) {
                account.domain.substring(0, account.domain.length - 1) + path
            } else {
                account.domain + path
            }
            val httpClient = api.client
            val basicID = Session.INSTANCE.account?.basicID
            val basicPassword = Session.INSTANCE.account?.basicPassword
            val headersBuilder = Headers.Builder()
            for ((key, value) in headers) {
                headersBuilder.add(key, value)
            }
            val requestBuilder = if (method == HttpMethod.GET) {
                try {
                    val urlBuilder = url.toHttpUrl().newBuilder()
                    val builder = Request.Builder()
                    builder.url(urlBuilder.build())
                    builder.headers(headersBuilder.build())
                    builder
                } catch (e: IllegalArgumentException) {
                    listener.onError(0, e.localizedMessage)
                    return@OnClickListener
                }
            } else {
                val builder = Request.Builder().url(url)
                builder.headers(headersBuilder.build())
                builder
            }
            val mediaType = when (contentType) {
                ContentType.JSON -> "application/json; charset=utf-8"
                ContentType.HTML -> "text/html; charset=utf-8"
                ContentType.IMAGE -> "image/jpeg;"
            }
            // Only HTML gets an empty form body. JSON, the type used here, sends Gson's
            // serialization of a null value with the JSON media type.
            val body: RequestBody = if (contentType == ContentType.HTML) {
                FormBody.Builder().build()
            } else {
                val json = Gson().toJson(null as Any?)
                json.toRequestBody(mediaType.toMediaType())
            }
            when (method) {
                HttpMethod.GET -> requestBuilder.get()
                HttpMethod.POST -> requestBuilder.post(body)
                HttpMethod.PUT -> requestBuilder.put(body)
                HttpMethod.DELETE -> requestBuilder.delete(body)
                HttpMethod.PATCH -> requestBuilder.patch(body)
            }
            // Basic authentication is added on top of the API key header, and only when both the
            // ID and the password are set.
            if (basicID != null && basicPassword != null) {
                requestBuilder.addHeader(
                    "Authorization",
                    Credentials.basic(basicID, basicPassword, Charset.defaultCharset())
                )
            }
            val call = httpClient.okHttpClient.newCall(requestBuilder.build())
            call.enqueue(EmptyCallback(httpClient, listener, contentType))
        }
        dialog.showDialog(params)
    }
}
