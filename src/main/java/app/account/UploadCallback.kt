/*
 * Delivers the result of an upload request to a ResponseListener<UploadDTO> on the main thread. It
 * follows the same steps as EmptyCallback, with two differences. It always parses a successful
 * body as JSON, mapping snake_case keys to camelCase with no extra type adapters. It also reports
 * transport failures with code 500 instead of 0.
 */
package app.account

import android.os.Handler
import android.os.Looper
import app.network.HttpResponse
import app.network.ResponseListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import jp.co.valraro.redminepm.dto.ErrorDTO
import jp.co.valraro.redminepm.dto.UploadDTO
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class UploadCallback(private val callback: ResponseListener<UploadDTO>) : Callback {
    /**
     * On failed request
     */
    override fun onFailure(call: Call, e: IOException) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Any IOException, including one from reading the body, is reported with code 500.
            callback.onError(500, e.message)
        }
    }

    /**
     * Process response
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val handler = Handler(Looper.getMainLooper())
        val responseString = try {
            // Reading the body is blocking I/O, so it is done on OkHttp's thread before posting.
            response.body?.string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        handler.post {
            if (!response.isSuccessful) {
                var responseError: String? = null
                // Check if response is json format, if true, display message
                val contentType = response.body?.contentType()
                if (contentType != null) {
                    if (contentType.subtype.lowercase() == "json") {
                        if (!responseString.isNullOrBlank()) {
                            val errorDTO = try {
                                Gson().fromJson(responseString, ErrorDTO::class.java)
                            } catch (e: JsonSyntaxException) {
                                // Malformed error JSON leaves the message null rather than
                                // failing.
                                null
                            }
                            responseError = errorDTO?.toString()
                        }
                    }
                }
                callback.onError(response.code, responseError)
                return@post
            }
            val url = response.request.url.toString()
            if (responseString != null) {
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                val result = gson.fromJson(responseString, UploadDTO::class.java)
                callback.onSuccess(
                    HttpResponse<UploadDTO>(result, responseString, response.code, url)
                )
            } else {
                // A missing body is still a success, with a null result and null raw text.
                callback.onSuccess(HttpResponse<UploadDTO>(null, null, response.code, url))
            }
        }
    }
}
