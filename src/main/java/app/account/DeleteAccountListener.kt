/*
 * Deletes an account after a dialog button is pressed. Every DAO-held record keyed by the
 * account's pkID is removed first, then the account itself, and finally the edit screen is closed.
 */
package app.account

import android.content.DialogInterface
import jp.co.valraro.redminepm.activity.AccountEditActivity
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.dto.CustomFieldDAO
import jp.co.valraro.redminepm.dto.IssueCategoryDAO
import jp.co.valraro.redminepm.dto.IssuePriorityDAO
import jp.co.valraro.redminepm.dto.IssueStatusDAO
import jp.co.valraro.redminepm.dto.ProjectDAO
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.dto.TimeEntryActivityDAO
import jp.co.valraro.redminepm.dto.UserDAO
import jp.co.valraro.redminepm.dto.VersionDAO

class DeleteAccountListener(
    private val account: AccountDTO,
    private val activity: AccountEditActivity
) : DialogInterface.OnClickListener {

    /**
     * Any dialog button wired to this listener triggers the deletion, because the button index i
     * is never inspected.
     */
    override fun onClick(di: DialogInterface?, i: Int) {
        // A null pkID skips the per-account deletes, but the account row is still deleted and the
        // screen still closes.
        account.pkID?.let {
            CustomFieldDAO.deleteAll(it)
            IssueCategoryDAO.deleteAll(it)
            IssuePriorityDAO.deleteAll(it)
            IssueStatusDAO.deleteAll(it)
            ProjectDAO.deleteAll(it)
            TrackerDAO.deleteAll(it)
            UserDAO.deleteAll(it)
            VersionDAO.deleteAll(it)
            TimeEntryActivityDAO.deleteAll(it)
        }
        AccountDAO.delete(account)
        activity.finish()
    }
}
