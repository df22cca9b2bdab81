/*
 * Bridges an OkHttp asynchronous call to a ResponseListener of EmptyDTO, delivering every outcome
 * on the Android main thread. The body is read once on the calling thread, then a posted block
 * sorts the response: transport errors and non-2xx codes go to onError, while successful bodies go
 * to onSuccess wrapped in HttpResponse with the raw text, status code and request URL, parsed
 * first when the format is JSON.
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
import jp.co.valraro.redminepm.dto.EmptyDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * レスポンスリスナー
 */
internal class DtoCallback(val settings: HttpClient, private val listener: ResponseListener<EmptyDTO>, private val format: app.network.ContentType) : Callback {
    /**
     * Transport failures carry code 0 because there is no HTTP status, and the listener runs on
     * the main thread.
     */
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can be consumed only once, so it is read here, off the main thread, and its
        // text reused below; a read error is handled like a transport failure.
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
                // Only a non-blank JSON error body is parsed; if parsing fails or yields blank
                // text, message stays null.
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
                        // Underscored keys fill camel-case fields, e.g. issue_id fills issueId,
                        // and the HttpClient's type adapters are added to this Gson.
                        val gson = GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).apply {
                                settings.typeAdapters.forEach { (type, adapter) ->
                                    registerTypeAdapter(type, adapter)
                                }
                            }.create()

                        val obj = try {
                            gson.fromJson(rawBody, EmptyDTO::class.java)
                        } catch (e: JsonSyntaxException) {
                            // Malformed JSON in a successful reply is reported through onError
                            // with the success status, e.g. 200.
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }
                        listener.onSuccess(HttpResponse(obj, rawBody, response.code, url))
                    } else {
                        // Formats other than JSON get no parsed object, only the raw text.
                        listener.onSuccess(HttpResponse(null, rawBody, response.code, url))
                    }
                } else {
                    listener.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }
}
