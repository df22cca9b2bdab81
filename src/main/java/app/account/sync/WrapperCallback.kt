/*
 * Turns an OkHttp answer into a ResponseListener call. onFailure and a body that cannot be read
 * give onError with code 0. A non-2xx status gives onError with its code and any JSON error text.
 * A 2xx answer gives onSuccess with the body parsed as T, plus the raw text, the code and the URL.
 * Every listener call is posted to the main looper, after the body has been read on OkHttp's
 * thread.
 */
package app.account.sync

import android.os.Handler
import android.os.Looper
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpResponse
import app.network.ResponseListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import java.util.Locale

/**
 * OkHttp callback that reads the answer as [type] (JSON) or text and hands it to [listener] on the main thread.
 */
class WrapperCallback<T>(
    private val client: HttpClient,
    private val listener: ResponseListener<T>,
    private val type: Class<T>,
    private val contentType: ContentType
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post { listener.onError(0, e.message) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here, off the main thread, because string() does network I/O and the
        // body can be read only once; the posted block works only on rawBody.
        val rawBody: String? = try {
            response.body?.string()
        } catch (e: IOException) {
            Handler(Looper.getMainLooper()).post { listener.onError(0, e.message) }
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                var message: String? = null
                val mediaType = response.body?.contentType()
                // Only a non-blank JSON error body is parsed; any other error body leaves message
                // null, so the listener gets just the status code.
                if (mediaType != null && mediaType.subtype.lowercase(Locale.getDefault()) == "json" && rawBody != null && rawBody.trim() != "") {
                    try {
                        val error = Gson().fromJson(rawBody, ErrorDTO::class.java).toString()
                        if (!error.isBlank()) message = error
                    } catch (e: JsonParseException) {
                        message = null
                    }
                }
                listener.onError(response.code, message)
                return@post
            }
            val url = response.request.url.toString()
            if (rawBody == null) {
                listener.onSuccess(HttpResponse(null, null, response.code, url))
                return@post
            }
            // A fresh builder for each answer maps snake_case keys to camelCase fields and
            // registers every type adapter the client holds.
            val body: T = if (contentType == ContentType.JSON) {
                val builder = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                for ((adapterType, adapter) in client.typeAdapters) builder.registerTypeAdapter(adapterType, adapter)
                try {
                    builder.create().fromJson(rawBody, type)
                } catch (e: JsonParseException) {
                    listener.onError(response.code, e.localizedMessage)
                    return@post
                }
            } else {
                type.cast(rawBody)
            }
            listener.onSuccess(HttpResponse(body, rawBody, response.code, url))
        }
    }
}
