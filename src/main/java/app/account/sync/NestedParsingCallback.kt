/*
 * Handles the result of an OkHttp call and hands it to a ResponseListener on the main thread. The
 * body is read to a string first, on the calling thread. A non-2xx status becomes onError with the
 * status code and, when possible, a description parsed from an ErrorDTO. A 2xx status becomes
 * onSuccess: JSON is parsed with Gson using the client's type adapters, other content is passed
 * through as text, and a missing body gives a response with null content. Transport failures
 * arrive as onError with code 0, since there is no HTTP status to report.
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
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class NestedParsingCallback(private val client: HttpClient, private val listener: ResponseListener<Any?>, private val contentType: ContentType)
    : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Reading the body blocks on I/O, so it is done here before posting to the main thread. A
        // read failure is routed through onFailure and ends this call.
        val body: String? = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }

        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                var detail: String? = null
                // A type of "application/json; charset=utf-8" has subtype "json" and is parsed.
                // "text/html" is not, and neither is "application/problem+json", so those leave
                // the detail null.
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    if (!body.isNullOrBlank()) {
                        val parsed = try {
                            // A null DTO, a blank toString result or malformed JSON all fall back
                            // to "", so the detail stays null.
                            Gson().fromJson(body, ErrorDTO::class.java)?.toString() ?: ""
                        } catch (e: JsonParseException) {
                            ""
                        }
                        if (parsed.isNotBlank()) detail = parsed
                    }
                }
                listener.onError(response.code, detail)
                // This returns from the posted lambda only, so the success path below is skipped.
                return@post
            }

            val url = response.request.url.toString()

            if (body != null) {
                val instance: HttpResponse<Any?>
                // The contentType given to the constructor picks the parser, not the response's
                // own Content-Type header.
                if (contentType == ContentType.JSON) {
                    val builder = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    val typeAdapters = client.typeAdapters
                    // A new builder is made and every client type adapter is registered on it for
                    // each response.
                    typeAdapters.forEach { (type, typeAdapter) -> builder.registerTypeAdapter(type, typeAdapter) }

                    val parsed: Any? = try {
                        builder.create().fromJson(body, Any::class.java)
                    } catch (e: JsonParseException) {
                        // A parse failure is reported with the real HTTP status, for example 200,
                        // rather than 0.
                        listener.onError(response.code, e.localizedMessage)
                        return@post
                    }
                    instance = HttpResponse(parsed, body, response.code, url)
                } else {
                    instance = HttpResponse(body, body, response.code, url)
                }
                listener.onSuccess(instance)
            } else {
                // A response with no body still counts as a success; both the parsed and raw
                // values are null.
                listener.onSuccess(HttpResponse(null, null, response.code, url))
            }
        }
    }
}
