/*
 * Handles the OkHttp result of an issue request and reports it to a ResponseListener of
 * IssueWrapperDTO on the main thread. The body text is read first on the calling thread, and
 * everything after that runs in one posted block. Error statuses carry the ErrorDTO text when a
 * JSON body parses. Success statuses carry a Gson-parsed IssueWrapperDTO, the raw text, the code
 * and the URL, or null data and text when the body is missing.
 */
package app.account

import android.os.Handler
import android.os.Looper
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpResponse
import app.network.ResponseListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.IssueWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * チケットリクエストリスナー
 */
class IssueWrapperCallback(
    private val apiContext: HttpClient,
    private val resultListener: ResponseListener<IssueWrapperDTO>,
    private val format: ContentType
) : Callback {

    /**
     * アクセスエラー
     */
    override fun onFailure(call: Call, e: IOException) {
        // Posting keeps every listener call on the main thread whichever OkHttp thread ran this; 0
        // stands in the code slot because no response exists.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            resultListener.onError(0, e.message)
        }
    }

    /**
     * レスポンス
     */
    override fun onResponse(call: Call, response: Response) {
        val body = try {
            response.body?.string()
        } catch (e: IOException) {
            // Routing through onFailure gives read errors the same code 0 and main-thread delivery
            // as network errors.
            onFailure(call, e)
            return
        }

        // メインスレッドで処理
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // HTTPエラー
            if (!response.isSuccessful) {
                // Only a json subtype is parsed for error details; for example, a text/html error
                // page yields onError(code, null).
                if(response.body?.contentType()?.subtype?.lowercase() == "json") {
                    resultListener.onError(
                        response.code,
                        (
                            if(body != null && body.trim() != "") {
                                val error = try {
                                    Gson().fromJson(body, ErrorDTO::class.java).toString()
                                } catch (e: JsonSyntaxException) {
                                    ""
                                }
                                // A blank ErrorDTO string is also sent as null, so listeners get
                                // either real text or null.
                                if(error.isNotBlank()) error
                                else null
                            }
                            else null
                        )
                    )
                }
                else {
                    resultListener.onError(response.code, null)
                }
            } else {
                // リクエストURLを取得
                val url = response.request.url.toString()

                // 正常応答
                val httpResponse = body?.let {
                    if (format == ContentType.JSON) {
                        val builder = GsonBuilder()
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        // Each entry of the client's adapter map is registered before create(),
                        // since a built Gson ignores later registrations.
                        apiContext.typeAdapters.forEach { (key, value) ->
                            builder.registerTypeAdapter(key, value)
                        }
                        val gson = builder.create()
                        try {
                            // isSuccessful covers codes 200 through 299; an empty body string
                            // makes Gson return a null result here rather than throwing.
                            val result = gson.fromJson(it, IssueWrapperDTO::class.java)
                            HttpResponse(result, it, response.code, url)
                        }
                        catch(e: JsonSyntaxException) {
                            resultListener.onError(response.code, e.localizedMessage)
                            // The return@post ends the posted block after the error, so the
                            // listener never gets both onError and onSuccess.
                            return@post
                        }
                    } else {
                        HttpResponse(it as IssueWrapperDTO, it, response.code, url)
                    }
                } ?: HttpResponse<IssueWrapperDTO>(null, null, response.code, url)

                // レスポンスを設定して終了
                resultListener.onSuccess(httpResponse)
            }
        }
    }
}
