/*
 * Delivers the outcome of an issue request to a ResponseListener on the main thread after reading
 * the OkHttp body once. Network and read failures give code 0, and non-2xx responses give their
 * status plus any ErrorDTO text from a JSON body. For 2xx, a JSON format is parsed into
 * IssueWrapperDTO with snake_case naming and the client's adapters. Any other format keeps only
 * the raw text, leaving the parsed data null.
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
class IssueWrapperResponseCallback(
    private val apiContext: HttpClient,
    private val resultListener: ResponseListener<IssueWrapperDTO>,
    private val format: ContentType
) : Callback {

    /**
     * アクセスエラー
     */
    override fun onFailure(call: Call, e: IOException) {
        // The listener expects main-thread calls; 0 is used as the code because the request never
        // produced a status.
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
            // string() consumes the stream, so it runs once here and the result is captured by the
            // posted block.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            // Returning after the delegated failure stops a second, response-based callback from
            // being queued.
            return
        }

        // メインスレッドで処理
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // HTTPエラー
            if (!response.isSuccessful) {
                // The subtype check ignores case and parameters, so APPLICATION/JSON and
                // application/json; charset=utf-8 both match.
                if(response.body?.contentType()?.subtype?.lowercase() == "json") {
                    resultListener.onError(
                        response.code,
                        (
                            if(body != null && body.trim() != "") {
                                val error = try {
                                    // The parsed ErrorDTO's toString() becomes the message; a
                                    // syntax error yields an empty string, later sent as null.
                                    Gson().fromJson(body, ErrorDTO::class.java).toString()
                                }
                                catch(e: JsonSyntaxException) {
                                    ""
                                }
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
            }
            else {
                // リクエストURLを取得
                val url = response.request.url.toString()

                // 正常応答
                val httpResponse = body?.let {
                    if (format == ContentType.JSON) {
                        val builder = GsonBuilder()
                        // With this policy a field such as doneRatio is read from the key
                        // done_ratio.
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        apiContext.typeAdapters.forEach {
                            builder.registerTypeAdapter(it.key, it.value)
                        }
                        val gson = builder.create()
                        try {
                            // An empty body string gives a null result without throwing, so
                            // onSuccess can receive null data with a 2xx code.
                            val result = gson.fromJson(it, IssueWrapperDTO::class.java)
                            HttpResponse(result, it, response.code, url)
                        }
                        catch(e: JsonSyntaxException) {
                            // Parse failures keep the 2xx code and pass the parser message, and
                            // return@post skips onSuccess.
                            resultListener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    }
                    else {
                        // For non-JSON formats no parsing happens; the caller gets the raw body
                        // text with null data.
                        HttpResponse<IssueWrapperDTO>(null, it, response.code, url)
                    }
                } ?: HttpResponse<IssueWrapperDTO>(null, null, response.code, url)

                // レスポンスを設定して終了
                resultListener.onSuccess(httpResponse)
            }
        }
    }
}
