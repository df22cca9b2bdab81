package app.account.sync

import jp.co.valraro.redminepm.dto.ProjectDTO
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the project fetch of the sync with the collected projects (null when they could not be loaded).
 */
class CollectListFunction(
    private val continuation: Continuation<ArrayList<ProjectDTO>?>
) : (ArrayList<ProjectDTO>?) -> Unit {
    override fun invoke(projects: ArrayList<ProjectDTO>?) {
        continuation.resume(projects)
    }
}
