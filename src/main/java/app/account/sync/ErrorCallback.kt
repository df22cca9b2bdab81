/*
 * Delivers an OkHttp result to a ResponseListener of String on the main thread, using the raw body
 * text as the value when the requested content type isn't JSON. Every listener call is made from a
 * task posted to the main looper. The body itself is read beforehand on the OkHttp thread, and a
 * read or transport failure reports status code 0.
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ErrorCallback(
    val httpClient: HttpClient,
    val listener: ResponseListener<String>,
    val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // The body can be read only once, so it is taken here and captured by the posted task;
            // response.body is used afterwards only for its content type.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val requestUrl = response.request.url

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                // A message is produced only when the subtype is json, the body isn't blank and it
                // parses as ErrorDTO with a non-blank toString(); every other failure gives a null
                // message, e.g. a 404 with an HTML page gives (404, null).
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
                    // Unlike the error path, this parser maps underscored JSON keys to camel-case
                    // fields and uses the HttpClient's registered adapters.
                    val gson = GsonBuilder().apply {
                        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        httpClient.typeAdapters.forEach { typeAdapter ->
                            registerTypeAdapter(typeAdapter.key, typeAdapter.value)
                        }
                    }.create()

                    try {
                        // A parse failure is reported with the HTTP status code.
                        val value = jsonText(gson, body)
                        listener.onSuccess(HttpResponse(value, body, response.code, requestUrl.toString()))
                    } catch (e: JsonSyntaxException) {
                        listener.onError(response.code, e.localizedMessage)
                    }
                } else {
                    // With HTML, as AccountRequest uses, the whole page text is both the value and
                    // the body of the HttpResponse.
                    listener.onSuccess(HttpResponse(body, body, response.code, requestUrl.toString()))
                }

            } else {
                // A missing body still counts as success, with null value and text.
                listener.onSuccess(HttpResponse(null, null, response.code, requestUrl.toString()))
            }
        }
    }
}
