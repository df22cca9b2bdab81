/*
 * Lets a suspended coroutine receive the issue-status list taken from the response's wrapper DTO,
 * with null when the response or its body is missing.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.IssueStatusDTO
import jp.co.valraro.redminepm.dto.IssueStatusWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class IssueStatusCallback(
    private val continuation: Continuation<ArrayList<IssueStatusDTO>?>
) : ResponseListener<IssueStatusWrapperDTO> {
    override fun onSuccess(response: HttpResponse<IssueStatusWrapperDTO>?) {
        val issueStatuses = response?.body?.issueStatuses
        continuation.resume(issueStatuses)
    }

    override fun onError(code: Int, description: String?) {
        // Codes of 500 and up resume the caller with an exception carrying the description; any
        // lower code, such as 404, resumes with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
