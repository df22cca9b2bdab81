/*
 * Converts an OkHttp result for a custom query request into a ResponseListener call, always posted
 * to the main thread. Transport failures and body-read failures reach onError with code 0, and
 * non-2xx responses reach onError with the status and any error text from a JSON body. A 2xx body
 * is parsed with a Gson carrying the HttpClient's type adapters, then passed to onSuccess in an
 * HttpResponse together with the raw text, status and request URL.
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
import jp.co.valraro.redminepm.dto.CustomQueryWrapperDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * カスタムクエリリクエストリスナー
 */
class CustomQueryCallback(
    private val apiContext: HttpClient,
    private val resultListener: ResponseListener<CustomQueryWrapperDTO>,
    private val format: ContentType
) : Callback {

    /**
     * アクセスエラー
     */
    override fun onFailure(call: Call, e: IOException) {
        // OkHttp calls this off the main thread, so the error is posted to the main looper; code 0
        // marks a failure that has no HTTP status.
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
            // The body is read once here, before posting, because reading does I/O and cannot be
            // repeated; the string is reused below.
            response.body?.string()
        } catch (e: IOException) {
            // A read failure is reported as a transport failure, and the return keeps the response
            // handling from also being posted.
            onFailure(call, e)
            return
        }

        // メインスレッドで処理
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // HTTPエラー
            if (!response.isSuccessful) {
                // A Content-Type such as application/json; charset=utf-8 has subtype json; any
                // other type reports the status with a null message.
                if(response.body?.contentType()?.subtype?.lowercase() == "json") {
                    resultListener.onError(
                        response.code,
                        (
                            if(body != null && body.trim() != "") {
                                val error = try {
                                    // A body that is not valid error JSON becomes an empty string,
                                    // which the next check turns into a null message.
                                    Gson().fromJson(body, ErrorDTO::class.java).toString()
                                } catch (e: JsonSyntaxException) {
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
                        // Maps camelCase fields to snake_case keys, so a field customQuery reads
                        // the JSON key custom_query.
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        apiContext.typeAdapters.forEach {
                            builder.registerTypeAdapter(it.key, it.value)
                        }
                        val gson = builder.create()
                        try {
                            val result = gson.fromJson(it, CustomQueryWrapperDTO::class.java)
                            HttpResponse(result, it, response.code, url)
                        } catch (e: JsonSyntaxException) {
                            // A malformed 2xx body is reported with the success status and the
                            // parser message, and return@post leaves the posted block so onSuccess
                            // is not called.
                            resultListener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    }
                    else {
                        HttpResponse(it as CustomQueryWrapperDTO, it, response.code, url)
                    }
                } ?: HttpResponse<CustomQueryWrapperDTO>(null, null, response.code, url)

                // レスポンスを設定して終了
                resultListener.onSuccess(httpResponse)
            }
        }
    }
}
