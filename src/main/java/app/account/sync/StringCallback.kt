/*
 * Bridges an OkHttp asynchronous call to a ResponseListener of String, delivering every outcome on
 * the Android main thread. The body is read once on the calling thread; a posted block then sends
 * transport errors and non-2xx codes to onError and sends successful bodies to onSuccess as
 * HttpResponse with the status code and request URL. For the JSON format the value comes from
 * jsonText using a Gson configured with the HttpClient's type adapters, and for other formats the
 * value is the raw body text itself.
 */
package app.account.sync

import android.os.Handler
import android.os.Looper
import app.network.HttpClient
import app.network.HttpResponse
import app.network.ResponseListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * レスポンスリスナー
 */
internal class StringCallback(val settings: HttpClient, private val listener: ResponseListener<String>, private val format: app.network.ContentType) : Callback {
    /**
     * Code 0 marks a failure with no HTTP status, such as a lost connection.
     */
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body stream allows a single read, so its text is captured here before switching
        // threads; an IOException while reading takes the onFailure path.
        val rawBody = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                var message: String? = null
                val contentType = response.body?.contentType()
                // An error body is parsed only when its content subtype is json and it is not
                // blank; otherwise onError gets a null message.
                if (contentType != null && contentType.subtype.lowercase() == "json" && rawBody != null && rawBody.trim() != "") {
                    val errorText = try {
                        Gson().fromJson(rawBody, ErrorDTO::class.java).toString()
                    } catch (e: JsonSyntaxException) {
                        ""
                    }
                    if (!errorText.isBlank()) {
                        message = errorText
                    }
                }
                listener.onError(response.code, message)
            } else {
                val url = response.request.url.toString()
                if (rawBody != null) {
                    if (format == app.network.ContentType.JSON) {
                        // Keys such as issue_id map to issueId, and every adapter registered on
                        // the HttpClient is applied.
                        val gson = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).apply {
                                settings.typeAdapters.forEach { (type, adapter) ->
                                    registerTypeAdapter(type, adapter)
                                }
                            }.create()

                        val obj = try {
                            // A JSON string literal is unquoted, e.g. "\"ok\"" yields ok; an
                            // object or array is handed on as the body's text.
                            jsonText(gson, rawBody)
                        } catch (e: JsonSyntaxException) {
                            // A successful status with an unparsable body still ends in onError,
                            // carrying that success code.
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                        listener.onSuccess(HttpResponse(obj, rawBody, response.code, url))
                    } else {
                        // Without JSON parsing, the raw text serves as both the value and the
                        // body.
                        listener.onSuccess(HttpResponse(rawBody, rawBody, response.code, url))
                    }
                } else {
                    // An absent body still counts as success, with null value and body.
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }
}
