/*
 * Resumes a suspended caller with the response body string. Error codes of 500 and up resume with
 * an exception holding the description, and lower codes resume with null.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TextCallback(
    private val continuation: Continuation<String?>
) : ResponseListener<String> {
    override fun onSuccess(response: HttpResponse<String>?) {
        continuation.resume(response?.body)
    }

    override fun onError(code: Int, description: String?) {
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
