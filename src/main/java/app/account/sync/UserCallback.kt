/*
 * Resumes a suspended coroutine with the user list unwrapped from the response's wrapper DTO, or
 * with null if there is no response or body.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.UserDTO
import jp.co.valraro.redminepm.dto.UserWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UserCallback(
    private val continuation: Continuation<ArrayList<UserDTO>?>
) : ResponseListener<UserWrapperDTO> {
    override fun onSuccess(response: HttpResponse<UserWrapperDTO>?) {
        val users = response?.body?.users
        continuation.resume(users)
    }

    override fun onError(code: Int, description: String?) {
        // Only server errors (500 and up) make the awaiting caller throw; client errors and code 0
        // resume with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
