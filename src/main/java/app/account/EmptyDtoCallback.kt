/*
 * Turns the outcome of an OkHttp call into a callback on a ResponseListener<EmptyDTO>, always
 * delivered on the main thread. onResponse reads the body on the network thread, then posts to the
 * main looper. There, a status outside 200–299 becomes onError with a message taken from a JSON
 * error body, and any other status becomes onSuccess. Transport and read failures go through
 * onFailure with code 0.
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
import jp.co.valraro.redminepm.dto.EmptyDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EmptyDtoCallback(
    private val client: HttpClient,
    private val callback: ResponseListener<EmptyDTO>,
    private val format: ContentType
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            callback.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // The body can be read only once, and with blocking I/O, so it is read here before
            // switching threads and then shared by both branches.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                var errorMessage: String? = null
                // Only subtype json qualifies. application/problem+json has subtype problem+json
                // and yields no message.
                if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                    if (body != null && body.trim() != "") {
                        errorMessage = try {
                            Gson().fromJson(body, ErrorDTO::class.java).toString()
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            null
                        }
                        // An ErrorDTO whose string form is blank is reported as a null message
                        // too.
                        if (errorMessage?.isBlank() == true) errorMessage = null
                    }
                }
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
                        gson.fromJson(body, EmptyDTO::class.java)
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        // Unparsable JSON on a successful reply is reported as an error with that
                        // status, for example 200.
                        callback.onError(response.code, e.localizedMessage)
                        return@post
                    }
                    HttpResponse(dto, body, response.code, url)
                } else {
                    // For formats other than JSON, the raw text is kept in HttpResponse while the
                    // DTO stays null.
                    HttpResponse<EmptyDTO>(null, body, response.code, url)
                }
            } else {
                HttpResponse<EmptyDTO>(null, null, response.code, url)
            }

            callback.onSuccess(httpResponse)
        }
    }
}
