/*
 * Turns the result of an OkHttp call into calls on a ResponseListener of IssueWrapperDTO, always
 * from the main thread. onResponse captures the body text and the request URL. A single posted
 * task then checks the status, then the requested content type, and calls one of onError or
 * onSuccess. onFailure and a failed body read both report code 0 with the exception message.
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
import com.google.gson.JsonSyntaxException
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.IssueWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class IssueCallback(
    val httpClient: HttpClient,
    val listener: ResponseListener<IssueWrapperDTO>,
    val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // Reading with string() consumes and closes the body, so a second read would fail; the
            // text is kept in body for the posted task.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        // Taken from the response, so the HttpResponse names the request that produced it.
        val requestUrl = response.request.url

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                // Example: a 422 with type application/json and a body that parses gives
                // onError(422, the ErrorDTO text); a blank body or one that fails to parse gives
                // onError(422, null).
                val error: String?
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    error = if (body.isNullOrBlank()) {
                        null
                    } else {
                        val gson = Gson()
                        val json = try {
                            gson.fromJson(body, ErrorDTO::class.java)
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                        val str = json?.toString().orEmpty()
                        if (str.isBlank()) {
                            null
                        } else {
                            str
                        }
                    }
                } else {
                    error = null
                }

                listener.onError(response.code, error)
                return@post
            }

            if (body != null) {
                if (contentType == ContentType.JSON) {
                    // JSON keys such as created_on fill camel-case fields such as createdOn; each
                    // entry of httpClient.typeAdapters is registered for its key type.
                    val gson = GsonBuilder().apply {
                        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        httpClient.typeAdapters.forEach { typeAdapter ->
                            registerTypeAdapter(typeAdapter.key, typeAdapter.value)
                        }
                    }.create()

                    try {
                        val value = gson.fromJson(body, IssueWrapperDTO::class.java)
                        listener.onSuccess(HttpResponse(value, body, response.code, requestUrl.toString()))
                    } catch (e: JsonSyntaxException) {
                        // Parse failures of a 2xx body surface as errors carrying the 2xx code, so
                        // listeners can't rely on the code alone to tell success.
                        listener.onError(response.code, e.localizedMessage)
                    }
                } else {
                    // With any content type but JSON, the raw string is passed as the body, with
                    // no value.
                    listener.onSuccess(HttpResponse(null, body, response.code, requestUrl.toString()))
                }

            } else {
                // No body means a successful HttpResponse with null value and text.
                listener.onSuccess(HttpResponse(null, null, response.code, requestUrl.toString()))
            }
        }
    }
}
