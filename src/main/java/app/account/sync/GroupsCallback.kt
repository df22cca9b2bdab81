package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.GroupDTO
import jp.co.valraro.redminepm.dto.GroupWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a sync fetch with the groups of the answer, or null on a client error.
 */
class GroupsCallback(
    private val continuation: Continuation<ArrayList<GroupDTO>?>
) : ResponseListener<GroupWrapperDTO> {
    override fun onSuccess(response: HttpResponse<GroupWrapperDTO>?) {
        continuation.resume(response?.body?.groups)
    }

    override fun onError(code: Int, description: String?) {
        // Codes 500 and above throw in the awaiting coroutine. Lower codes resume with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
