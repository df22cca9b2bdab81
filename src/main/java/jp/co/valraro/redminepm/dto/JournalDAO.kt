package jp.co.valraro.redminepm.dto

import app.network.Session
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication

/**
 * Turns a journal's change details into readable text, one line per detail, with ids shown by the names stored for the project.
 */
object JournalDAO {
    fun joinJournals(journal: JournalDTO, project: ProjectDTO): String {
        return journal.details?.joinToString("\n") { detailLine(it, project) } ?: ""
    }

    private fun detailLine(detail: JournalDetailDTO, project: ProjectDTO): String {
        val context = AppApplication.appContext
        val accountID = Session.account?.pkID
        var name = detail.name
        var oldValue = detail.oldValue
        var newValue = detail.newValue
        when (detail.property) {
            JournalProperty.ATTACHMENT.rawValue -> name = context.getString(R.string.JOURNAL_DETAIL_FILE)
            JournalProperty.CF.rawValue -> {
                // A custom field is named by its stored definition; an unknown one keeps its id.
                val id = detail.name.toIntOrNull()
                if (accountID != null && id != null) {
                    CustomFieldDAO[accountID, project.projectID, id]?.also { name = it.name }
                }
            }
            JournalProperty.ATTR.rawValue -> {
                val item = IssueItem.values().firstOrNull { it.rawValue == detail.name }
                // The label comes from the string resource the item maps to, if there is one.
                IssueDAO.INSTANCE.issueLanguageMapping[item]?.also { key ->
                    val resID = context.resources.getIdentifier(key, "string", context.packageName)
                    if (resID != 0) name = context.getString(resID)
                }
                if (accountID != null) {
                    oldValue = valueName(item, oldValue, accountID, project.projectID)
                    newValue = valueName(item, newValue, accountID, project.projectID)
                }
            }
        }
        return when {
            oldValue.isNullOrEmpty() -> context.getString(R.string.JOURNAL_DETAIL_SET, name, newValue ?: "")
            newValue.isNullOrEmpty() -> context.getString(R.string.JOURNAL_DETAIL_DELETED, name, oldValue)
            else -> context.getString(R.string.JOURNAL_DETAIL_CHANGED, name, oldValue, newValue)
        }
    }

    /** The stored name for an id-valued attribute, "#id" for a parent; other values and unknown ids stay as they are. */
    private fun valueName(item: IssueItem?, value: String?, accountID: Int, projectID: Int): String? {
        val id = value?.toIntOrNull() ?: return value
        val found: String? = when (item) {
            IssueItem.STATUS_ID -> IssueStatusDAO.get(accountID, projectID).firstOrNull { it.issueStatusID == id }?.name
            IssueItem.TRACKER_ID -> TrackerDAO.get(accountID, projectID).firstOrNull { it.trackerID == id }?.name
            IssueItem.PRIORITY_ID -> IssuePriorityDAO.get(accountID).firstOrNull { it.issuePropertyID == id }?.name
            IssueItem.ASSIGNED_TO_ID -> UserDAO.get(accountID, projectID).firstOrNull { it.userID == id }
                ?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
            IssueItem.FIXED_VERSION_ID -> VersionDAO.get(accountID, projectID).firstOrNull { it.versionID == id }?.name
            IssueItem.CATEGORY_ID -> IssueCategoryDAO.get(accountID, projectID).firstOrNull { it.issueCategoryID == id }?.name
            IssueItem.PROJECT_ID -> ProjectDAO.get(accountID, id)?.name
            IssueItem.ISSUE_PARENT_ID -> "#$id"
            else -> null
        }
        return found ?: value
    }
}
