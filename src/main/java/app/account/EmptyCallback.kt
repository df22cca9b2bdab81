/*
 * Turns an OkHttp response for a request that expects no useful payload into calls on a
 * ResponseListener<EmptyDTO>, always on the main thread. The body is read on OkHttp's thread, then
 * a posted block reports the result. On failure it passes the HTTP code and any JSON error
 * message. On success it passes an HttpResponse holding the parsed EmptyDTO, the raw text, the
 * code and the request URL. The HttpClient given here only supplies Gson type adapters for the
 * JSON parse.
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
import com.google.gson.JsonParseException
import jp.co.valraro.redminepm.dto.EmptyDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class EmptyCallback(
    private val request: HttpClient,
    private val callback: ResponseListener<EmptyDTO>,
    private val responseType: ContentType
) : Callback {
    /**
     * On failed request
     */
    override fun onFailure(call: Call, e: IOException) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Network failures are reported with code 0 and the exception message.
            callback.onError(0, e.message)
        }
    }

    /**
     * Process response
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val responseString = try {
            // Reading the body is blocking I/O, so it happens here before posting. A read failure
            // is routed to onFailure.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                var responseError: String? = null
                // Check if response is json format, if true, display message
                val contentType = response.body?.contentType()
                if (contentType != null) {
                    // The error text is parsed only when the body's subtype is json and the text
                    // is not blank. Otherwise the listener gets a null message.
                    if (contentType.subtype.lowercase() == "json") {
                        if (!responseString.isNullOrBlank()) {
                            responseError = try {
                                Gson().fromJson(
                                    responseString,
                                    ErrorDTO::class.java
                                ).toString()
                            } catch (eParse: JsonParseException) {
                                ""
                            }
                            // A parse failure yields an empty string, so it also ends up as null
                            // here.
                            if (responseError.isBlank()) {
                                responseError = null
                            }
                        }
                    }
                }
                callback.onError(response.code, responseError)
                return@post
            }
            val url = response.request.url.toString()
            if (responseString != null) {
                val httpResponse = when (responseType) {
                    ContentType.JSON -> {
                        val gsonBuilder = GsonBuilder()
                        // Convert from key_key to camelCase
                        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        request.typeAdapters.forEach { (key, value) ->
                            gsonBuilder.registerTypeAdapter(key, value)
                        }
                        val gson = gsonBuilder.create()
                        val result = try {
                            gson.fromJson(responseString, EmptyDTO::class.java)
                        } catch (eParse: JsonParseException) {
                            callback.onError(
                                response.code,
                                eParse.localizedMessage
                            )
                            return@post
                        }
                        HttpResponse<EmptyDTO>(result, responseString, response.code, url)
                    }
                    else -> HttpResponse<EmptyDTO>(
                        null,
                        responseString,
                        response.code,
                        url
                    )
                }
                callback.onSuccess(httpResponse)
            } else {
                // A missing body still counts as success, with every payload field null.
                callback.onSuccess(HttpResponse<EmptyDTO>(null, null, response.code, url))
            }
        }
    }
}
