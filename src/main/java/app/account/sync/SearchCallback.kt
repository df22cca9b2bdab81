/*
 * Delivers search results from an OkHttp call to a ResponseListener of SearchWrapperDTO, making
 * every listener call on the main thread through a posted task. onResponse reads the body text
 * first, off the main thread. The posted task then picks error, parsed value or empty response
 * from the status, the contentType given at construction, and whether a body exists. httpClient
 * supplies the type adapters that shape the parsed result.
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
import jp.co.valraro.redminepm.dto.SearchWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class SearchCallback(
    val httpClient: HttpClient,
    val listener: ResponseListener<SearchWrapperDTO>,
    val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A new Handler on the main looper is made for each call; posting means onError runs after
        // the current main-thread work, never inline.
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // Reading here keeps network I/O off the main thread; only the text already read
            // crosses into the posted task.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        // Captured before posting so the HttpResponse carries the request URL as a string.
        val requestUrl = response.request.url

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Non-2xx: a JSON body that isn't blank and parses yields ErrorDTO.toString() as the message;
            // anything else gives null.
            if (!response.isSuccessful) {
                // Matching on subtype alone means "text/json" also counts, while
                // "application/vnd.api+json" does not.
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
                        // Falls back to an empty string when parsing failed or gave null, and the
                        // blank check then turns that into a null message.
                        val str = json?.toString() ?: ""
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
                    // The adapters present in httpClient.typeAdapters when the response arrives
                    // are the ones registered for this parse.
                    val gson = GsonBuilder().apply {
                        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        httpClient.typeAdapters.forEach { typeAdapter ->
                            registerTypeAdapter(typeAdapter.key, typeAdapter.value)
                        }
                    }.create()

                    try {
                        val value = gson.fromJson(body, SearchWrapperDTO::class.java)
                        listener.onSuccess(HttpResponse(value, body, response.code, requestUrl.toString()))
                    } catch (e: JsonSyntaxException) {
                        // The listener gets the parser's message with the success status, e.g.
                        // onError(200, message).
                        listener.onError(response.code, e.localizedMessage)
                    }
                } else {
                    listener.onSuccess(HttpResponse(body as SearchWrapperDTO, body, response.code, requestUrl.toString()))
                }

            } else {
                // A null body is treated as success with neither value nor text.
                listener.onSuccess(HttpResponse(null, null, response.code, requestUrl.toString()))
            }
        }
    }
}
