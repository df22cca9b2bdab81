/*
 * Splash screen that prepares local state and then decides where the app goes next. onCreate
 * initializes Firebase, opens the database and loads the current account and color scheme into
 * Session. It then launches a main-thread coroutine that runs the billing check and the server
 * version check side by side. The version check yields true, false or null: true opens the account
 * list or the main tabs depending on Session, false shows a blocking update dialog, and null shows
 * a network error toast. A Job that onDestroy cancels stops this work if the activity goes away
 * first.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.account.BaseActivity
import app.network.BillingManager
import app.network.ColorSchemes
import app.network.ContentType
import app.network.ContextHelper
import app.network.ContextHelperHolder
import app.network.DatabaseHelper
import app.network.DialogHelper
import app.network.HttpClient
import app.network.HttpMethod
import app.network.Session
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import i.d.b.a.h.a.w32
import jp.co.valraro.redminepm.BuildConfig
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.AccountDAO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * 起動中画面
 */
class InitActivity : BaseActivity(), CoroutineScope {

    /**
     * Starts true so the resume that follows onCreate is ignored. Any later resume, such as coming
     * back here after the next screen was started, finishes this activity.
     */
    private var firstResume = true

    /**
     * Parent of every coroutine this activity launches. Cancelling it in onDestroy also cancels
     * the async children and the continuations they are suspended on.
     */
    private val job = Job()

    /**
     * Uses the main dispatcher so result handling, dialogs and startActivity run on the UI thread.
     * The HTTP call itself is enqueued on OkHttp's own threads.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseApp.initializeApp(this)

        w32.a().a(this, null, null)
        j.a.a.a.f.a(this, i.c.a.a())

        //region コンテキストヘルパ
        val contextHelper = ContextHelper(applicationContext)
        //endregion

        //region データベースファイルをコピーするコマンドを表示
        Log.d("DatabaseInfo", "------------------------------------------------------------")
        Log.d("DatabaseInfo", "COPY DATABASE")
        Log.d("DatabaseInfo", "\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193")
        // The logged commands copy the database from the app's private storage to shared storage
        // through run-as, then pull it to the host's /tmp.
        Log.d("DatabaseInfo", "adb shell run-as ${BuildConfig.APPLICATION_ID} cp databases/redminepm-kotlin.db /sdcard/Download/redminepm-kotlin.db")
        Log.d("DatabaseInfo", "adb pull /sdcard/Download/redminepm-kotlin.db /tmp/")
        Log.d("DatabaseInfo", "\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191")
        Log.d("DatabaseInfo", "/tmp/redminepm-kotlin.db")
        Log.d("DatabaseInfo", "------------------------------------------------------------------------")
        //endregion

        //region データベースの更新をここで行う
        DatabaseHelper(contextHelper.context, "redminepm-kotlin.db", 1, ContextHelperHolder(contextHelper)).writableDatabase
        //endregion

        //region セッション情報にログインアカウント情報・設定情報をセット
        Session.INSTANCE.setAccount(AccountDAO.getCurrent())
        // Session must be filled before the coroutine below is launched, because
        // startActivityBasedOnSession picks the next screen from Session's account.
        Session.INSTANCE.setSettings(ColorSchemes.getCurrentScheme())
        //endregion

        launch {
            // Both async blocks start at once as children of the launch, so the billing wait and
            // the version request overlap instead of running one after the other.
            val initDeferred = async { awaitInitialization() }
            val versionCheckDeferred = async { isAppVersionSupported() }

            // 両方の処理が終わるのを待つ（同時進行される）
            initDeferred.await()
            // This is reached only after initialization completes. If the billing continuation is
            // never resumed, the version result is never acted on.
            val isVersionValid = versionCheckDeferred.await()

            // The result is a nullable Boolean, so it is compared with == true and == false. Null
            // means there was no network, or the request or parsing failed in some way.
            if (isVersionValid == true) {
                startActivityBasedOnSession()
            } else if (isVersionValid == false) {
                showUpdateDialog()
            } else {
                Toast.makeText(activity, getString(R.string.ERROR_NETWORK), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (firstResume == false) {
            finish()
        }
        firstResume = false
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops the pending checks from starting another screen
        // or showing a dialog for a destroyed activity.
        job.cancel()
        super.onDestroy()
    }

    /**
     * 課金サービスへの接続と購入情報の照会を待機
     */
    private suspend fun awaitInitialization(): Unit = suspendCancellableCoroutine { cont ->
        val billingManager = BillingManager(this)
        // Suspends until the continuation handed to VersionCheckHandler is resumed. The handler
        // gets the connection result and, whatever its value, queries product details with a
        // callback that carries the continuation.
        billingManager.startConnection(VersionCheckHandler(billingManager, cont))
    }

    /**
     * Resolves to true when the server's build number allows this version and false when it does
     * not. It resolves to null when there is no Wi-Fi, cellular or Ethernet transport, or when the
     * request fails. The call is enqueued, and VersionResponseListener resumes the continuation.
     */
    private suspend fun isAppVersionSupported(): Boolean? = suspendCancellableCoroutine { cont ->
        val isConnected = (AppApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { cm ->
            cm.getNetworkCapabilities(cm.activeNetwork)?.let {
                // An active network with none of these three transports counts as disconnected,
                // and so does a missing active network or missing capabilities.
                when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            } ?: false
        }

        // 通信関連
        if (isConnected) {
            val client = HttpClient()
            val listener = VersionResponseListener(cont)
            val url = "https://app.example/api/version"
            val method = HttpMethod.GET
            val contentType = ContentType.JSON
            // Always empty, so the loop below adds no headers.
            val headers: Map<String, String> = HashMap()
            val params: Any? = null

            val headersBuilder = Headers.Builder()
            for ((key, value) in headers) {
                headersBuilder.add(key, value)
            }

            // For GET, toHttpUrl parses the URL and throws IllegalArgumentException if it is
            // malformed. That error goes to the listener, which resumes with null, and the block
            // returns without sending a request.
            val requestBuilder = if (method == HttpMethod.GET) {
                try {
                    val urlBuilder = url.toHttpUrl().newBuilder()
                    Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
                } catch (e: IllegalArgumentException) {
                    listener.onError(0, e.localizedMessage)
                    return@suspendCancellableCoroutine
                }
            } else {
                Request.Builder().url(url).headers(headersBuilder.build())
            }

            val mediaType = when (contentType) {
                ContentType.JSON -> "application/json; charset=utf-8"
                ContentType.HTML -> "text/html; charset=utf-8"
                ContentType.IMAGE -> "image/jpeg;"
            }

            // The body is built for every method but attached only for POST, PUT, DELETE and
            // PATCH. Because params is null, Gson turns it into the JSON text null.
            val body = if (contentType == ContentType.HTML) {
                FormBody.Builder().build()
            } else {
                val json = Gson().toJson(params)
                json.toRequestBody(mediaType.toMediaType())
            }

            val request = when (method) {
                HttpMethod.GET -> requestBuilder.get()
                HttpMethod.POST -> requestBuilder.post(body)
                HttpMethod.PUT -> requestBuilder.put(body)
                HttpMethod.DELETE -> requestBuilder.delete(body)
                HttpMethod.PATCH -> requestBuilder.patch(body)
            }.build()

            // enqueue returns at once and runs the call on OkHttp's dispatcher threads.
            // VersionRequestCallback posts the outcome to the main looper, where the listener
            // resumes the continuation.
            client.okHttpClient.newCall(request).enqueue(VersionRequestCallback(client, listener, contentType))
        } else {
            // Checked so that a continuation already cancelled through onDestroy is not resumed.
            if (cont.isActive) {
                cont.resume(null) // ネットワークなし
            }
        }
    }

    private fun startActivityBasedOnSession() {
        // With no current account the user goes to the account list; otherwise they go straight to
        // the main tab screen.
        val intent = if (Session.INSTANCE.getAccount() == null) {
            Intent(activity, AccountListActivity::class.java)
        } else {
            Intent(activity, RootTabActivity::class.java)
        }

        // 遷移時のアニメーションをなし
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // This activity is not finished here. It finishes in onResume if the user ever returns to
        // it.
        startActivity(intent)
    }

    private fun showUpdateDialog() {
        DialogHelper(activity).showDialog(DialogHelper.DialogParams().apply {
            this.title = this@InitActivity.getString(R.string.INFO_APP_UPDATE_TITLE)
            this.message = this@InitActivity.getString(R.string.INFO_APP_UPDATE_MESSAGE)
            // With no cancel button and the back key disabled, OK is the only way out of the
            // dialog, and it opens the store page for this app's package ID.
            this.hasCancel = false
            this.actionOK = DialogInterface.OnClickListener { _, _ ->
                val uri = android.net.Uri.parse(
                    StringBuilder().append("market://details?id=")
                        .append(BuildConfig.APPLICATION_ID).toString()
                )
                val mintent = android.content.Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK launches the store in its own task rather than on this activity's back
                // stack.
                mintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@InitActivity.startActivity(mintent)
            }
            this.disabledBackKey = true
            this.okButtonLabel = this@InitActivity.getString(R.string.COMMON_OK)
        })
    }
}
