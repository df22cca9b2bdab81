/*
 * Receives the outcome of an OkHttp call and hands it to a ResponseListener of AccountWrapperDTO
 * on the main thread. onResponse reads the whole body on the OkHttp thread, then posts one task to
 * the main looper. That task picks one of three outcomes: onError for a non-2xx status, a parsed
 * AccountWrapperDTO when the constructor's contentType is JSON, or a raw or empty HttpResponse
 * otherwise. Transport failures and body read failures both end in onFailure, which reports status
 * code 0.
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
import jp.co.valraro.redminepm.dto.AccountWrapperDTO
import jp.co.valraro.redminepm.dto.ErrorDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class AccountCallback(
    val httpClient: HttpClient,
    val listener: ResponseListener<AccountWrapperDTO>,
    val contentType: ContentType
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            listener.onError(0, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // string() reads the body once and closes it, so later steps must use body rather than
            // the stream; a read failure is routed to onFailure and nothing else is posted.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        val requestUrl = response.request.url

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (!response.isSuccessful) {
                // Only a media subtype of exactly json counts: "application/json; charset=utf-8"
                // gives "json" and is parsed as ErrorDTO, while "application/problem+json" gives
                // "problem+json" and leaves the message null.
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
                    // Field names are mapped with underscores, so a DTO field apiKey reads the key
                    // api_key; adapters from httpClient are registered on top, and this Gson is
                    // built anew for every response.
                    val gson = GsonBuilder().apply {
                        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                        httpClient.typeAdapters.forEach { typeAdapter ->
                            registerTypeAdapter(typeAdapter.key, typeAdapter.value)
                        }
                    }.create()

                    try {
                        val value = gson.fromJson(body, AccountWrapperDTO::class.java)
                        listener.onSuccess(HttpResponse(value, body, response.code, requestUrl.toString()))
                    } catch (e: JsonSyntaxException) {
                        // A 2xx body that doesn't parse still ends in onError, carrying the
                        // success status such as 200.
                        listener.onError(response.code, e.localizedMessage)
                    }
                } else {
                    // Non-JSON content types pass the raw text as body, with a null value.
                    listener.onSuccess(HttpResponse(null, body, response.code, requestUrl.toString()))
                }

            } else {
                // A response with no body counts as success, with both value and text null.
                listener.onSuccess(HttpResponse(null, null, response.code, requestUrl.toString()))
            }
        }
    }
}
