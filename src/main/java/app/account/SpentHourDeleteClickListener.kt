/*
 * Asks for confirmation and then deletes the shown time entry through the Redmine-style REST API.
 * On OK it shows the activity's loading indicator and builds a DELETE request to
 * /time_entries/{id}.json on the current account's domain. The request carries the API key header
 * and, when both are set, Basic credentials, and is enqueued on the shared OkHttp client with an
 * EmptyRequestCallback. ReloadOnSuccessAction and ReloadOnFailureCallback wrap a
 * DeleteCompletionAction and reach it through an ActionCallback. DeleteCompletionAction hides the
 * indicator and closes the screen only when told the entry was deleted.
 */
package app.account

import android.content.DialogInterface
import android.view.View
import app.account.sync.ActionCallback
import app.account.sync.EmptyRequestCallback
import app.network.ApiClient
import app.network.ContentType
import app.network.DialogHelper
import app.network.DialogHelper.DialogParams
import app.network.HttpMethod
import app.network.Session
import com.google.gson.Gson
import jp.co.valraro.redminepm.activity.IssueSpentHoursEditActivity
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.R
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset

/**
 * 作業時間削除クリックリスナー
 */
class SpentHourDeleteClickListener(private val activity: IssueSpentHoursEditActivity) : View.OnClickListener {

    /**
     * 削除完了アクション
     */
    private class DeleteCompletionAction(private val activity: IssueSpentHoursEditActivity) : (Boolean) -> Unit {
        /**
         * Hides the loading indicator in every case, but finishes the activity only for true, so a
         * failed delete leaves the user on the edit screen.
         */
        override fun invoke(deleted: Boolean) {
            activity.loading.hide()
            if(deleted) activity.finish()
        }
    }

    /**
     * クリック
     */
    override fun onClick(v: View) {
        // Nothing is sent until the user confirms; the OK listener below holds the whole delete
        // flow.
        val dialog = DialogHelper(activity.activity)
        val params = DialogParams()
        params.message = activity.getString(R.string.INFO_DELETE_DATA)
        params.actionOK = DialogInterface.OnClickListener { _, _ ->

            // 進捗を表示
            activity.loading.show()

            // 完了アクションを設定
            val completion = DeleteCompletionAction(activity)

            // 作業時間を取得
            val spentHour = activity.spentHour
            // With no time entry loaded, completion(false) just hides the indicator shown above.
            if (spentHour != null) {
                val spentHourID = spentHour.spentHourID

                // APIで削除
                val apiClient = ApiClient()
                val onSuccess = ReloadOnSuccessAction(completion)
                val onFailure = ReloadOnFailureCallback(completion)
                // An entry ID of 42 gives the path /time_entries/42.json.
                val path = "/time_entries/%d.json".format(spentHourID)
                val method = HttpMethod.DELETE
                val listener = ActionCallback(onSuccess, onFailure)
                val format = ContentType.JSON
                val headers = HashMap<String, String>()

                // 現在のアカウントを取得
                if (Session.INSTANCE.account == null) {
                    // The session account is loaded lazily from storage the first time it is
                    // needed.
                    Session.INSTANCE.account = AccountDAO.getCurrent()
                }
                // If no current account exists even after loading, a plain Exception is thrown
                // from inside the OK handler.
                val account = Session.INSTANCE.account ?: throw Exception()

                headers["X-Redmine-API-Key"] = account.apiKey

                // ドメイン末尾のスラッシュを除いてURLを作成
                val url = if (account.domain != "" && account.domain.endsWith("/")) {
                    val domain = account.domain
                    // Drops one trailing slash so the path's leading slash is not doubled; a
                    // domain like host/ becomes host/time_entries/42.json.
                    domain.substring(0, domain.length - 1) + path
                } else {
                    account.domain + path
                }

                val httpClient = apiClient.client
                val basicID = Session.INSTANCE.account?.basicID
                // Both Basic values must be non-null for the Authorization header below to be
                // added.
                val basicPassword = Session.INSTANCE.account?.basicPassword

                val headersBuilder = Headers.Builder()
                for ((key, value) in headers) {
                    headersBuilder.add(key, value)
                }

                // Only GET parses the URL up front and reports a bad URL through the listener with
                // code 0; this flow uses DELETE, so it takes the else branch.
                val requestBuilder = if (method == HttpMethod.GET) {
                    try {
                        val urlBuilder = url.toHttpUrl().newBuilder()
                        Request.Builder().url(urlBuilder.build())
                    } catch (e: IllegalArgumentException) {
                        listener.onError(0, e.localizedMessage)
                        return@OnClickListener
                    }
                } else {
                    Request.Builder().url(url)
                }
                requestBuilder.headers(headersBuilder.build())

                // The when covers every ContentType value, so adding one requires a new branch
                // here; JSON gives application/json; charset=utf-8.
                val contentType = when (format) {
                    ContentType.JSON -> "application/json; charset=utf-8"
                    ContentType.HTML -> "text/html; charset=utf-8"
                    ContentType.IMAGE -> "image/jpeg;"
                }

                val requestBody: RequestBody = if (format == ContentType.HTML) {
                    FormBody.Builder().build()
                } else {
                    // Gson serializes a null source as the text null, so the DELETE carries that
                    // JSON literal as its body.
                    val json = Gson().toJson(null as Any?)
                    json.toRequestBody(contentType.toMediaTypeOrNull())
                }

                // With DELETE set above, only the delete(requestBody) branch runs.
                when (method) {
                    HttpMethod.GET -> requestBuilder.get()
                    HttpMethod.POST -> requestBuilder.post(requestBody)
                    HttpMethod.PUT -> requestBuilder.put(requestBody)
                    HttpMethod.DELETE -> requestBuilder.delete(requestBody)
                    HttpMethod.PATCH -> requestBuilder.patch(requestBody)
                }

                // Basic認証
                if (basicID != null && basicPassword != null) {
                    // header() replaces any earlier Authorization value, and the credentials are
                    // encoded in the platform default charset.
                    requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
                }

                // enqueue returns at once; the result arrives later through EmptyRequestCallback,
                // built with the same listener and format.
                val call = httpClient.okHttpClient.newCall(requestBuilder.build())
                call.enqueue(EmptyRequestCallback(httpClient, listener, format))
            } else {
                completion(false)
            }
        }
        // Showing the dialog is the only thing that happens right away on click.
        dialog.showDialog(params)
    }
}
