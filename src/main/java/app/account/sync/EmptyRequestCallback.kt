/*
 * Delivers the result of an asynchronous OkHttp call to a ResponseListener<EmptyDTO> on the
 * Android main thread. Transport and body-read failures become onError with code 0. A 2xx response
 * becomes onSuccess with an HttpResponse, and its body is parsed by Gson only for JSON. Other
 * statuses become onError with the HTTP code and a message from a JSON ErrorDTO body, when one can
 * be parsed.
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
import jp.co.valraro.redminepm.dto.EmptyDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class EmptyRequestCallback(
    private val request: HttpClient,
    private val callback: ResponseListener<EmptyDTO>,
    private val contentType: ContentType
): Callback {
    /**
     * Code 0 marks a failure that has no HTTP status, so listeners can tell it apart from a real
     * status such as 404.
     */
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            callback.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read on OkHttp's callback thread before posting, because string() blocks on
        // I/O and consumes the body, which cannot be read a second time.
        val bodyAsString = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (response.isSuccessful) {
                val url = response.request.url.toString()

                if (bodyAsString != null) {
                    val parsedResponse = when (contentType) {
                        ContentType.JSON -> {
                            val data: EmptyDTO? = GsonBuilder().apply {
                                // Maps snake_case JSON keys to camelCase fields, so total_count
                                // fills totalCount; adapters from the HttpClient are registered on
                                // top of this.
                                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                this@EmptyRequestCallback.request.typeAdapters.forEach { (classToken, typeAdapter) ->
                                    registerTypeAdapter(classToken,  typeAdapter)
                                }
                            }.create().let {
                                try {
                                    it.fromJson(bodyAsString, EmptyDTO::class.java)
                                } catch (e: JsonParseException) {
                                    // A malformed 2xx body is reported with its success code, for
                                    // example 200, and return@post skips onSuccess.
                                    callback.onError(response.code, e.localizedMessage)
                                    return@post
                                }
                            }

                            HttpResponse(data, bodyAsString, response.code, url)
                        }
                        else -> HttpResponse(null as EmptyDTO?, bodyAsString, response.code, url)
                    }
                    callback.onSuccess(parsedResponse)
                } else {
                    callback.onSuccess(HttpResponse(null, null, response.code, url))
                }

                return@post
            }
            var errorMessage: String? = null
            // Only a non-blank body whose Content-Type subtype is json is decoded, for example
            // application/json; charset=utf-8; otherwise the message stays null.
            if (response.body?.contentType()?.subtype?.lowercase() == "json" && bodyAsString != null && bodyAsString.trim() != "") {
                errorMessage = try {
                    Gson().fromJson(bodyAsString, ErrorDTO::class.java).toString().ifBlank { null }
                } catch (e: JsonParseException) {
                    null
                }
            }
            callback.onError(response.code, errorMessage)
        }
    }
}
