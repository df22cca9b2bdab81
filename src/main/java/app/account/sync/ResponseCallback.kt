/*
 * Turns OkHttp results into calls on a String ResponseListener, posting each listener call to the
 * main looper. Transport failures and unreadable bodies become onError with code 0. Unsuccessful
 * responses may take their message from a JSON ErrorDTO. Successful bodies go through jsonText
 * when JSON is expected, and pass through unchanged otherwise.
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
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Reads a JSON body for a String listener: a JSON string gives its text, and an object or array is
 * handed on as the body's text. Text that is no JSON throws JsonSyntaxException.
 */
internal fun jsonText(gson: Gson, body: String): String? {
    val element = gson.fromJson(body, JsonElement::class.java)
    return if (element is JsonObject || element is JsonArray) body else gson.fromJson(element, String::class.java)
}

/**
 * session supplies the Gson type adapters, and responseType decides whether a successful body is
 * parsed.
 */
class ResponseCallback(private val session: HttpClient, private val callback: ResponseListener<String>, private val responseType: ContentType): Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            // Code 0 stands in for the missing HTTP status.
            callback.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here, off the main thread, because string() blocks and may throw.
        val responseBody = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            // Returning here keeps a failed read from also posting a response.
            return
        }

        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                var message: String? = null

                // Only a subtype of exactly "json" qualifies: "application/json" does, but
                // "application/problem+json" gives "problem+json" and does not.
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    if (responseBody != null && responseBody.trim() != "") {
                        val errorDTO = try {
                            Gson().fromJson(responseBody, ErrorDTO::class.java)
                        } catch (e: com.google.gson.JsonParseException) {
                            null
                        }
                        // If parsing fails or toString is blank, message stays null.
                        val errorMessage = errorDTO?.toString() ?: ""
                        if (!errorMessage.isBlank()) {
                            message = errorMessage
                        }
                    }
                }
                callback.onError(response.code, message)
            } else {
                val url = response.request.url.toString()
                if (responseBody != null) {
                    var obj: String? = null

                    if (responseType == ContentType.JSON) {
                        // A fresh Gson is built for each response, with underscore field naming
                        // plus the session's adapters.
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        for ((key, value) in session.typeAdapters) {
                            gsonBuilder.registerTypeAdapter(key, value)
                        }

                        val gson = gsonBuilder.create()
                        try {
                            obj = jsonText(gson, responseBody)
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            // Malformed JSON is reported with the response's own success code, and
                            // onSuccess is skipped.
                            callback.onError(response.code, e.localizedMessage)
                            return@post
                        }
                    } else {
                        obj = responseBody
                    }
                    callback.onSuccess(HttpResponse(obj, responseBody, response.code, url))
                } else {
                    // Without a body, both the parsed and raw fields are null.
                    callback.onSuccess(HttpResponse(null, null, response.code, url))
                }
            }
        }
    }
}
