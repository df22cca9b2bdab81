/*
 * Fetches demo login details over HTTP when a button is clicked and copies the server, user and
 * password into the account edit form. onClick builds an OkHttp request from fixed settings (GET,
 * JSON, no headers, no parameters), enqueues it and hands the reply to DemoCallback. DemoCallback
 * reads the body on OkHttp's thread, then moves to the main thread, where it reports an error or
 * parses the JSON into DemoInfo. Only the success path writes to the views.
 */
package app.account

import android.view.View
import android.widget.EditText
import app.ui.ids.ViewIds
import app.network.ContentType
import app.network.HttpClient
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import jp.co.valraro.redminepm.activity.AccountEditActivity
import jp.co.valraro.redminepm.dto.DemoInfo
import jp.co.valraro.redminepm.dto.ErrorDTO
import java.io.IOException
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class DemoButtonListener(private val activity: AccountEditActivity) : View.OnClickListener {

    override   fun onClick(view: android.view.View?) {
        // setup request and callback
        val client = HttpClient()
        // DemoCallback invokes both of these methods on the main thread, so writing into the
        // EditText views here is allowed.
        val callback = object : ResponseListener<DemoInfo> {
            override fun onSuccess(response: HttpResponse<DemoInfo>?) {
                val demo = response?.body
                demo?.let {
                    activity.findViewById<EditText>(ViewIds.accountEditServer).setText(demo.server)
                    activity.findViewById<EditText>(ViewIds.accountEditLoginID).setText(demo.user)
                    activity.findViewById<EditText>(ViewIds.accountEditPassword).setText(demo.password)
                }
            }

            // Failures are ignored here: the fields keep their current text, and no message is
            // shown.
            override fun onError(code: Int, message: String?) {
            }
        }
        val method = HttpMethod.GET
        val params : Any? = null
        val format = ContentType.JSON
        val headers = HashMap<String, String>()

        // create request
        val headersBuilder = Headers.Builder()
        headers.forEach {
            headersBuilder.add(it.key, it.value)
        }
        val requestBuilder = if (method == HttpMethod.GET) {
            val url = "https://app-service.example/api/demourl"
            try {
                val httpUrlBuilder = url.toHttpUrl().newBuilder()
                val builder = Request.Builder()
                builder.url(httpUrlBuilder.build())
                builder.headers(headersBuilder.build())
                builder
            } catch (e: IllegalArgumentException) {
                // If the URL cannot be parsed, toHttpUrl throws IllegalArgumentException, and the
                // click ends without sending a request or calling the listener.
                return
            }
        } else {
            val builder = Request.Builder().url("https://app-service.example/api/demourl")
            builder.headers(headersBuilder.build())
            builder
        }
        val mediaType = when (format) {
            ContentType.JSON -> "application/json; charset=utf-8"
            ContentType.HTML -> "text/html; charset=utf-8"
            ContentType.IMAGE -> "image/jpeg;"
        }
        val httpBody: RequestBody
        if (format == ContentType.HTML) {
            httpBody = FormBody.Builder().build()
        } else {
            // With params null, Gson writes the text null, so a method that carries a body would
            // send that four-character JSON.
            val json = Gson().toJson(params)
            httpBody = json.toRequestBody(mediaType.toMediaType())
        }

        when (method) {
            HttpMethod.GET -> {
                // GET is sent without a body, because OkHttp rejects a body on GET. The other
                // branches attach httpBody.
                requestBuilder.get()
            }
            HttpMethod.POST -> {
                requestBuilder.post(httpBody)
            }
            HttpMethod.PUT -> {
                requestBuilder.put(httpBody)
            }
            HttpMethod.DELETE -> {
                requestBuilder.method("DELETE", httpBody)
            }
            HttpMethod.PATCH -> {
                requestBuilder.patch(httpBody)
            }
        }
        val future = client.okHttpClient.newCall(requestBuilder.build())
        val handler = DemoButtonListener.DemoCallback(
            client,
            callback,
            format
        )
        future.enqueue(handler)
    }

    /**
     * Bridges OkHttp's background callbacks to the main thread and turns each outcome into an
     * onSuccess or onError call on the listener.
     */
    class DemoCallback(
        private val client: HttpClient,
        private val callback: ResponseListener<DemoInfo>,
        private val format: ContentType
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            handler.post {
                // Code 0 marks a transport failure, such as a timeout or a refused connection,
                // because no HTTP status exists.
                callback.onError(0, e.message)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // read the body here, before switching to the main thread
            val body = try {
                // string() reads the whole body with blocking I/O and can consume it only once. It
                // is therefore called here, off the main thread, and the result is reused by both
                // branches below.
                response.body?.string()
            } catch (e: IOException) {
                // A failed read is reported the same way as a failed call, with code 0.
                onFailure(call, e)
                return
            }
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            handler.post {
                // report unsuccessful responses through the error callback
                var errorMessage : String? = null
                if (!response.isSuccessful) {
                    // Only a Content-Type whose subtype is exactly json is parsed. For example,
                    // application/json; charset=utf-8 gives json, while application/problem+json
                    // gives problem+json and leaves the message null.
                    if (response.body?.contentType()?.subtype?.lowercase() == "json") {
                        if (body != null && body.trim() != "") {
                            errorMessage = try {
                                // A malformed error body becomes an empty string, which the blank
                                // check below turns into null, so the listener never sees an empty
                                // message.
                                Gson().fromJson(body, ErrorDTO::class.java).toString()
                            } catch (e: JsonSyntaxException) {
                                ""
                            }
                            if (errorMessage.isBlank()) {
                                errorMessage = null
                            }
                        }
                    }
                    callback.onError(response.code, errorMessage)
                    return@post
                }

                val url = response.request.url.toString()
                val httpResponse = if (body != null) {
                    if (format == ContentType.JSON) {
                        val builder = GsonBuilder()
                        // Snake-case naming maps a JSON key such as foo_bar onto a field named
                        // fooBar.
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        client.typeAdapters.forEach { (k, v) ->
                            builder.registerTypeAdapter(k, v)
                        }
                        val gson = builder.create()
                        val dto = try {
                            gson.fromJson(body, DemoInfo::class.java)
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            // A body that is not valid JSON is reported as an error carrying the
                            // success status, for example 200.
                            callback.onError(response.code, e.localizedMessage)
                            return@post
                        }

                        HttpResponse(dto, body, response.code, url)
                    } else {
                        HttpResponse(body as DemoInfo, body, response.code, url)
                    }
                } else {
                    // A missing body still counts as success, with a null DTO and a null raw body,
                    // so onSuccess above leaves the fields untouched.
                    HttpResponse<DemoInfo>(null, null, response.code, url)
                }

                callback.onSuccess(httpResponse)
            }

        }


    }
}
