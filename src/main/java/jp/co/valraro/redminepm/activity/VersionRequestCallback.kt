/*
 * OkHttp callback for the version request that turns the raw response into calls on a
 * ResponseListener. The body is read on the OkHttp thread, and every outcome is then posted to the
 * main looper, so the listener runs on the UI thread. A failed HTTP status becomes onError with
 * the status code, plus a message from ErrorDTO when the body is JSON. A successful body is parsed
 * into AppVersionDTO.
 */
package jp.co.valraro.redminepm.activity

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
import jp.co.valraro.redminepm.dto.AppVersionDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class VersionRequestCallback(
    private val client: HttpClient,
    private val listener: ResponseListener<AppVersionDTO>,
    private val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read to a string here, off the main thread. An IOException while reading is
        // reported the same way as a transport failure, with code 0.
        val bodyString = try {
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }

        Handler(Looper.getMainLooper()).post {
            // エラー処理
            if (response.isSuccessful.not()) {
                // Only a JSON subtype yields a message. For a content type of application/json;
                // charset=utf-8 the subtype is json, so the body is parsed as ErrorDTO and its
                // toString is used. Blank text, parse errors and other subtypes all give null.
                val message = when (response.body?.contentType()?.subtype.orEmpty().lowercase()) {
                    "json" -> if (bodyString != null && bodyString.trim() != "") {
                        val dto = try {
                            Gson().fromJson(bodyString, ErrorDTO::class.java).toString()
                        } catch (e: JsonParseException) {
                            null
                        }
                        dto?.ifBlank { null }
                    } else {
                        null
                    }

                    else -> null
                }
                listener.onError(response.code, message)
                return@post
            }

            val url = response.request.url.toString()
            // A successful response without a body still counts as success, with a null DTO and
            // null raw text.
            if (bodyString == null) {
                listener.onSuccess(HttpResponse(null, null, response.code, url))
                return@post
            }

            when (this.contentType) {
                ContentType.JSON -> {
                    val gson = GsonBuilder().apply {
                        // Maps snake_case keys to camelCase fields, so a key android_build_version
                        // fills androidBuildVersion.
                        this.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        // Type adapters registered on the HttpClient are applied as well, so those
                        // types are parsed with the client's own rules.
                        client.typeAdapters.map { this.registerTypeAdapter(it.key, it.value) }
                    }.create()

                    try {
                        val dto = gson.fromJson(bodyString, AppVersionDTO::class.java)
                        listener.onSuccess(HttpResponse(dto, bodyString, response.code, url))
                    } catch (e: JsonParseException) {
                        // Malformed JSON is reported as an error that carries the successful
                        // status code, and VersionResponseListener turns it into null.
                        listener.onError(response.code, e.localizedMessage)
                    }
                }

                else -> {
                    @Suppress("UNCHECKED_CAST")
                    listener.onSuccess(
                        HttpResponse(
                            bodyString as AppVersionDTO,
                            bodyString,
                            response.code,
                            url
                        )
                    )
                }
            }
        }
    }
}
