package app.account

import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.network.DialogHelper
import app.progress.ListItemDelegate
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.activity.AccountEditActivity
import jp.co.valraro.redminepm.activity.AccountListActivity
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

class AccountItemCallback(private val activity: AccountListActivity) : ListItemDelegate<AccountDTO>() {
    /**
     * Open the edit screen of the selected account
     */
    override fun bindItem(item: AccountDTO, position: Int) {
        // Start account edit activity
        val dto = item as AccountDTO
        val intent = Intent(activity.activity, AccountEditActivity::class.java)
        // Key "1" is the only link to the edit screen, so it must match on both sides.
        intent.putExtra("1", dto)
        activity.startActivity(intent)
    }

    /**
     * Ask for confirmation and delete the account with all its cached data
     */
    public override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        // Prepare delete action
        val dialog = DialogHelper(activity.activity)
        val params = DialogHelper.DialogParams()
        params.message = activity.getString(R.string.INFO_DELETE_DATA)
        params.actionOK = DialogInterface.OnClickListener { _, _ ->
            val dto = activity.accounts[holder.adapterPosition] as AccountDTO
            // Cached tables are cleared only when the account has a pkID. All of them are keyed by
            // that id as an Int.
            dto.pkID?.toInt()?.apply {
                CustomFieldDAO.deleteAll(this)
                IssueCategoryDAO.deleteAll(this)
                IssuePriorityDAO.deleteAll(this)
                IssueStatusDAO.deleteAll(this)
                ProjectDAO.deleteAll(this)
                TrackerDAO.deleteAll(this)
                UserDAO.deleteAll(this)
                VersionDAO.deleteAll(this)
                TimeEntryActivityDAO.deleteAll(this)
            }
            // The account row goes last, after every table that depends on its id.
            AccountDAO.delete(dto)
            val adapter = activity.infinityList.adapter as AccountListActivity.AccountAdapter
            val adapterPosition = holder.adapterPosition
            adapter.items.removeAt(adapterPosition)
            adapter.notifyItemRangeRemoved(adapterPosition, 1)
            // Rows from the removed position onward are rebound so each shows its new position.
            // For example, removing index 2 of 5 leaves 4 items and rebinds from index 2.
            adapter.notifyItemRangeChanged(adapterPosition, adapter.items.size - adapterPosition)
        }
        params.actionDismiss = DialogInterface.OnDismissListener {
            val adapter = activity.infinityList.adapter as AccountListActivity.AccountAdapter
            // Dismissal also covers OK and cancel, so this row is always rebound at its current
            // position.
            adapter.notifyItemRangeChanged(holder.adapterPosition, 1)
        }
        dialog.showDialog(params)
    }

    /**
     * Swap the sort order of the moved accounts
     */
    override fun onRangeChanged(fromPos: Int, toPos: Int) {
        super.onRangeChanged(fromPos, toPos)
        val dto1 = activity.accounts[fromPos] as AccountDTO
        val sortOrder = dto1.sortOrder
        val dto2 = activity.accounts[toPos] as AccountDTO
        // The two rows swap their stored sortOrder values and nothing else is renumbered. For
        // example, 3 and 5 become 5 and 3. Both rows are saved, and swap places in the list
        // the adapter shows, as the list view moves their rows.
        dto1.sortOrder = dto2.sortOrder
        dto2.sortOrder = sortOrder
        activity.accounts[fromPos] = dto2
        activity.accounts[toPos] = dto1
        // save marks both current, so the account that was current is set again afterwards.
        val current = AccountDAO.getCurrent()
        AccountDAO.save(dto1)
        AccountDAO.save(dto2)
        current?.let { AccountDAO.setCurrent(it) }
    }
}
