/*
 * Delivers the tracker list to a suspended coroutine after giving each tracker a colour from the
 * shared palette. The colours are written onto the DTOs before resuming, so the caller receives
 * trackers that are already coloured.
 */
package app.account.sync

import app.network.ColorSchemes
import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.TrackerDTO
import jp.co.valraro.redminepm.dto.TrackerWrapperDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TrackerCallback(
    private val continuation: Continuation<ArrayList<TrackerDTO>?>
) : ResponseListener<TrackerWrapperDTO> {
    override fun onSuccess(response: HttpResponse<TrackerWrapperDTO>?) {
        val body = response?.body
        if (body != null) {
            // With a palette of three colours, the tracker at index 4 gets palette[4 % 3], which
            // is palette[1].
            val palette = ColorSchemes.getPalette()
            // Assign palette colours to the trackers in turn, wrapping around.
            body.trackers.forEachIndexed { index, tracker ->
                tracker.color = palette[index % palette.size]
            }
            continuation.resume(body.trackers)
        } else {
            // A missing response or body resumes with null, and no colours are assigned.
            continuation.resume(null)
        }
    }

    override fun onError(code: Int, description: String?) {
        // Codes of 500 and up resume with an exception; lower codes resume with null.
        if (code >= 500) continuation.resumeWithException(Exception(description))
        else continuation.resume(null)
    }
}
