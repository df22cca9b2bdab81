/*
 * Routes the outcome of an OkHttp call to a ResponseListener<IssueWrapperDTO> on the main thread.
 * onResponse consumes the body on OkHttp's thread, then posts to the main looper. There, it
 * reports a status outside 200–299 through onError with an optional message from a JSON error
 * body, or it parses the body into IssueWrapperDTO and calls onSuccess. Connection failures and
 * body-read failures go through onFailure and carry code 0.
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
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.IssueWrapperDTO
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class IssueCallback(
    private val client: HttpClient,
    private val callback: ResponseListener<IssueWrapperDTO>,
    private val format: ContentType
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            callback.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body stream can be consumed only once and blocks, so it is read here, off the main
        // thread, and the string is reused below.
        val body = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                var errorMessage: String? = null
                // Only a Content-Type with subtype json, such as application/json; charset=utf-8,
                // is parsed for an error message.
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    if (body != null && body.trim() != "") {
                        errorMessage = try {
                            Gson().fromJson(body, ErrorDTO::class.java).toString()
                        } catch (e: com.google.gson.JsonParseException) {
                            null
                        }
                        if (errorMessage.isNullOrBlank()) errorMessage = null
                    }
                }
                // The listener receives the HTTP status, for example 422, and either the parsed
                // message or null.
                callback.onError(response.code, errorMessage)
                return@post
            }

            val url = response.request.url.toString()
            val httpResponse = if (body != null) {
                if (format == ContentType.JSON) {
                    val builder = GsonBuilder()
                    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    client.typeAdapters.forEach { (k, v) ->
                        builder.registerTypeAdapter(k, v)
                    }
                    val gson = builder.create()
                    val dto = try {
                        gson.fromJson(body, IssueWrapperDTO::class.java)
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        callback.onError(response.code, e.localizedMessage)
                        // Invalid JSON on a successful status is reported as an error with that
                        // status.
                        return@post
                    }
                    HttpResponse(dto, body, response.code, url)
                } else {
                    // Non-JSON formats keep the raw text and a null DTO.
                    HttpResponse<IssueWrapperDTO>(null, body, response.code, url)
                }
            } else {
                HttpResponse<IssueWrapperDTO>(null, null, response.code, url)
            }

            callback.onSuccess(httpResponse)
        }
    }
}
