/*
 * Passes the response to an OkHttp call for a list of issues to a ResponseListener of
 * IssuesWrapperDTO on the main looper. The work is split. The body is read to a String on the
 * OkHttp thread, and status checks, JSON parsing and listener calls run later in one posted task.
 * Success bodies are parsed with the HttpClient's type adapters and an underscore naming policy,
 * while error bodies use a plain Gson.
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
import jp.co.valraro.redminepm.dto.IssuesWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class IssuesCallback(
    val httpClient: HttpClient,
    val listener: ResponseListener<IssuesWrapperDTO>,
    val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Code 0 marks a failure with no HTTP status, such as a connection error or a body that
        // couldn't be read.
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // A read failure goes through onFailure, which posts its own task, and the return
            // keeps the listener from a second call.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val requestUrl = response.request.url

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // isSuccessful is true for codes 200 to 299; any other code, including a redirect that
            // wasn't followed, ends here.
            if (!response.isSuccessful) {
                val error: String?
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    error = if (body.isNullOrBlank()) {
                        null
                    } else {
                        // A plain Gson matches ErrorDTO fields by their exact names, unlike the
                        // underscore policy used for success bodies.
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
                    val gson = GsonBuilder().apply {
                        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        httpClient.typeAdapters.forEach { typeAdapter ->
                            registerTypeAdapter(typeAdapter.key, typeAdapter.value)
                        }
                    }.create()

                    try {
                        // An empty body makes fromJson return null rather than throw, so value may
                        // be null on this path.
                        val value = gson.fromJson(body, IssuesWrapperDTO::class.java)
                        listener.onSuccess(HttpResponse(value, body, response.code, requestUrl.toString()))
                    } catch (e: JsonSyntaxException) {
                        listener.onError(response.code, e.localizedMessage)
                    }
                } else {
                    // For non-JSON types, the listener receives a null value and the text unparsed.
                    listener.onSuccess(HttpResponse(null, body, response.code, requestUrl.toString()))
                }

            } else {
                // Without a body, success is still reported, with null value and text.
                listener.onSuccess(HttpResponse(null, null, response.code, requestUrl.toString()))
            }
        }
    }
}
