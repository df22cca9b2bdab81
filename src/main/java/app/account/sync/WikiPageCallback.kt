/*
 * Handles an OkHttp wiki page response. The body is read on the calling thread, then all listener
 * calls are posted to the main looper. Failed statuses report the status code with a message taken
 * from a JSON ErrorDTO when one parses. Successful responses in JSON mode are parsed into
 * WikiPageWrapperDTO with snake_case names and the registry's type adapters; other modes pass the
 * raw body.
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
import jp.co.valraro.redminepm.dto.WikiPageWrapperDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class WikiPageCallback(
    val registry: HttpClient,
    val listener: ResponseListener<WikiPageWrapperDTO>,
    val mode: ContentType,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // No HTTP status exists here, so the code is 0.
        Handler(Looper.getMainLooper()).post { listener.onError(0, e.message) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read before posting, so the main thread does no network reads.
        val body: String? = try {
            response.body?.string()
        } catch (e: IOException) {
            // A read failure goes through onFailure, so the listener sees code 0 and nothing else
            // is posted.
            onFailure(call, e)
            return
        }

        Handler(Looper.getMainLooper()).post {
            if (!response.isSuccessful) {
                // Message stays null unless the subtype is json and the body parses to an ErrorDTO
                // with non-blank text.
                val message: String? =
                    response.body?.contentType()?.subtype?.lowercase(Locale.getDefault()).takeIf { it == "json" }?.let {
                            if (body.isNullOrBlank()) {
                                null
                            } else {
                                try {
                                    Gson()
                                        .fromJson(body, ErrorDTO::class.java)
                                        .toString()
                                        .takeIf(String::isNotBlank)
                                } catch (e: JsonSyntaxException) {
                                    null
                                }
                            }
                        }

                listener.onError(response.code, message)
            } else {
                val uri: String = response.request.url.toString()

                if (body != null) {
                    val result: HttpResponse<WikiPageWrapperDTO>

                    if (mode == ContentType.JSON) {
                        val builder = GsonBuilder()
                        // Field names map to lower-case underscore keys, e.g. field updatedOn
                        // reads key updated_on.
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        registry.typeAdapters.entries.forEach {
                            builder.registerTypeAdapter(it.key, it.value)
                        }

                        val gson: Gson = builder.create()
                        val data: WikiPageWrapperDTO?

                        try {
                            data = gson.fromJson(body, WikiPageWrapperDTO::class.java)
                        } catch (e: JsonSyntaxException) {
                            // Malformed JSON on a success status is reported as an error with that
                            // status, and onSuccess is skipped.
                            listener.onError(response.code, e.localizedMessage)
                            return@post
                        }

                        result = HttpResponse(data, body, response.code, uri)
                    } else {
                        result = HttpResponse(null, body, response.code, uri)
                    }

                    listener.onSuccess(result)
                } else {
                    // A missing body still counts as success, with both data and body null.
                    listener.onSuccess(HttpResponse(null, null, response.code, uri))
                }
            }
        }
    }
}
