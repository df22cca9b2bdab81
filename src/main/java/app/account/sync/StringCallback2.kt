/*
 * Resumes a suspended caller with the response body string. Every error code, and a missing
 * response, resume with null, so this listener never resumes with an exception.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StringCallback2(
    private val continuation: Continuation<String?>
) : ResponseListener<String> {
    override fun onSuccess(response: HttpResponse<String>?) {
        continuation.resume(response?.body)
    }

    override fun onError(code: Int, description: String?) {
        continuation.resume(null)
    }
}
