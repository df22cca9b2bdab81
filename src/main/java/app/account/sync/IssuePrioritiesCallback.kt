package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.IssuePriorityDTO
import jp.co.valraro.redminepm.dto.IssuePriorityWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a sync fetch with the issue priorities of the answer, or null on a client error.
 */
class IssuePrioritiesCallback(
    private val continuation: Continuation<ArrayList<IssuePriorityDTO>?>
) : ResponseListener<IssuePriorityWrapperDTO> {
    override fun onSuccess(response: HttpResponse<IssuePriorityWrapperDTO>?) {
        continuation.resume(response?.body?.issuePriorities)
    }

    override fun onError(code: Int, description: String?) {
        // Codes 500 and above throw in the awaiting coroutine. Lower codes resume with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
