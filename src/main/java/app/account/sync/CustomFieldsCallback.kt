package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.CustomFieldDTO
import jp.co.valraro.redminepm.dto.CustomFieldWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a sync fetch with the custom fields of the answer, or null on a client error.
 */
class CustomFieldsCallback(
    private val continuation: Continuation<ArrayList<CustomFieldDTO>?>
) : ResponseListener<CustomFieldWrapperDTO> {
    override fun onSuccess(response: HttpResponse<CustomFieldWrapperDTO>?) {
        continuation.resume(response?.body?.customFields)
    }

    override fun onError(code: Int, description: String?) {
        // Codes 500 and above throw in the awaiting coroutine. Lower codes resume with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
