/*
 * Resumes a suspended coroutine with the time-entry activities taken from the wrapper DTO, or with
 * null when the response or its body is absent.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.TimeEntryActivityDTO
import jp.co.valraro.redminepm.dto.TimeEntryActivityWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TimeEntryActivityCallback(
    private val continuation: Continuation<ArrayList<TimeEntryActivityDTO>?>
) : ResponseListener<TimeEntryActivityWrapperDTO> {
    override fun onSuccess(response: HttpResponse<TimeEntryActivityWrapperDTO>?) {
        val timeEntryActivities = response?.body?.timeEntryActivities
        continuation.resume(timeEntryActivities)
    }

    override fun onError(code: Int, description: String?) {
        // For example, 503 makes the awaiting caller throw with the description, while 403 or 0
        // simply yields null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
