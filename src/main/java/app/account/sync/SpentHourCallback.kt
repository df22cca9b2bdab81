/*
 * Receives the asynchronous reply to the time-entries request enqueued by SpentHourLoader and
 * hands it, on the main thread, to a ResponseListener<SpentHourWrapperDTO> such as
 * SpentHourListener. Failures with no response report code 0. A 2xx JSON body is decoded by Gson
 * into SpentHourWrapperDTO, using snake_case key mapping plus the HttpClient's adapters. Non-2xx
 * replies report their status and an optional message from an ErrorDTO body.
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
import jp.co.valraro.redminepm.dto.SpentHourWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class SpentHourCallback(
    private val request: HttpClient,
    private val callback: ResponseListener<SpentHourWrapperDTO>,
    private val contentType: ContentType
): Callback {
    /**
     * Posting to the main looper lets the listener's lambdas update UI; 0 signals that no HTTP
     * status exists.
     */
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            callback.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // string() consumes the body and may block, so it runs here on OkHttp's thread and not
        // inside the posted block.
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
                            val data: SpentHourWrapperDTO = GsonBuilder().apply {
                                // Keys such as total_count and time_entries map to totalCount and
                                // timeEntries through this policy.
                                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                this@SpentHourCallback.request.typeAdapters.forEach { (classToken, typeAdapter) ->
                                    registerTypeAdapter(classToken,  typeAdapter)
                                }
                            }.create().let {
                                try {
                                    it.fromJson(bodyAsString, SpentHourWrapperDTO::class.java)
                                } catch (e: JsonParseException) {
                                    // On a JSON syntax error the 2xx code is forwarded, for
                                    // example 200, and onSuccess is not called.
                                    callback.onError(response.code, e.localizedMessage)
                                    return@post
                                }
                            }

                            HttpResponse(data, bodyAsString, response.code, url)
                        }
                        else -> HttpResponse(bodyAsString as SpentHourWrapperDTO, bodyAsString, response.code, url)
                    }
                    callback.onSuccess(parsedResponse)
                } else {
                    // A 2xx response without a body yields a null body, which SpentHourListener
                    // reports as error(null).
                    callback.onSuccess(HttpResponse(null, null, response.code, url))
                }

                return@post
            }
            var errorMessage: String? = null
            // The error body is decoded only when the response declares a json subtype and the
            // text is not blank; otherwise onError gets a null message.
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
