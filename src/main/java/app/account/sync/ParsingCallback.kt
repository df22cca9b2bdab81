/*
 * Receives an OkHttp call result and passes it to a ResponseListener through a post to the main
 * looper. The body string is read before that post. A non-2xx status calls onError with the status
 * code and, when available, a description from an ErrorDTO. A 2xx status calls onSuccess. JSON is
 * parsed with Gson using lower-case-with-underscores naming and the client's type adapters, other
 * content stays raw text, and an absent body gives null content. Transport failures reach onError
 * with code 0.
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

class ParsingCallback(private val client: HttpClient, private val listener: ResponseListener<Any?>, private val contentType: ContentType)
    : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Reading the body is blocking I/O, so it happens before the post. If it throws, the error
        // goes through onFailure and nothing more is delivered.
        val body: String? = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }

        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                var detail: String? = null
                // The subtype must equal "json". "application/json" qualifies, while
                // "application/problem+json" or "text/plain" skip ErrorDTO parsing.
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    if (!body.isNullOrBlank()) {
                        val parsed = try {
                            // A null DTO or malformed JSON both become "", so the detail stays
                            // null.
                            Gson().fromJson(body, ErrorDTO::class.java)?.toString().orEmpty()
                        } catch (e: JsonParseException) {
                            ""
                        }
                        if (parsed.isNotBlank()) detail = parsed
                    }
                }
                listener.onError(response.code, detail)
                // This ends only the posted lambda, so onSuccess is not also called.
                return@post
            }

            val url = response.request.url.toString()

            if (body != null) {
                val instance: HttpResponse<Any?>
                // The constructor's contentType decides how the body is parsed; the response
                // header does not.
                if (contentType == ContentType.JSON) {
                    val builder = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    val typeAdapters = client.typeAdapters
                    // The builder is rebuilt per response with all of the client's adapters
                    // registered on it.
                    typeAdapters.forEach { (type, typeAdapter) -> builder.registerTypeAdapter(type, typeAdapter) }

                    val parsed: Any? = try {
                        builder.create().fromJson(body, Any::class.java)
                    } catch (e: JsonParseException) {
                        // A parse error is reported with the actual status, for example 200, and
                        // not 0.
                        listener.onError(response.code, e.localizedMessage)
                        return@post
                    }
                    instance = HttpResponse(parsed, body, response.code, url)
                } else {
                    instance = HttpResponse(body, body, response.code, url)
                }
                listener.onSuccess(instance)
            } else {
                // An empty body is still a success, with null parsed and raw values.
                listener.onSuccess(HttpResponse(null, null, response.code, url))
            }
        }
    }
}
