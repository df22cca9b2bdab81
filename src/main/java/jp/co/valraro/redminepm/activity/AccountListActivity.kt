/*
 * Lists the saved accounts in a list whose rows can be deleted and reordered, and lets the user
 * add an account or switch the current one. onCreate sets up the toolbar, the optional up arrow
 * and the footer buttons once. onResume reloads the accounts from AccountDAO and builds a new
 * adapter each time the screen returns, so accounts saved in AccountEditActivity appear. The
 * accounts field is shared by the list and the switch dialog, which maps a tapped position back
 * into it. Switching stores the choice in Session and AccountDAO, then restarts RootTabActivity in
 * a cleared task.
 */
package jp.co.valraro.redminepm.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import app.ui.ids.ViewIds
import app.account.AccountItemCallback
import app.account.BaseActivity
import app.account.HelpClickListener
import app.adapter.ItemListAdapter
import app.network.Constants
import app.network.Session

import java.util.Locale

import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import jp.co.valraro.redminepm.view.MultiTitleLabelClickableItemView
import jp.co.valraro.redminepm.view.RefreshableInfinityListView

class AccountListActivity : BaseActivity() {

    lateinit var infinityList: RefreshableInfinityListView<AccountDTO>
    var accounts: ArrayList<AccountDTO> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_list)
        setSupportActionBar(findViewById(ViewIds.commonToolbar))
        // The extra defaults to false, so only callers that set HAS_BACK get an up arrow.
        val hasBack = intent.getBooleanExtra("HAS_BACK", false)
        
        supportActionBar?.title = getString(R.string.ACCOUNT_LIST_TITLE)

        if (hasBack) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val demoButton = findViewById<Button>(ViewIds.accountFooterDemoButton)
        // INVISIBLE hides the demo button but keeps its space in the footer layout, unlike GONE.
        demoButton.visibility = View.INVISIBLE

        val helpButton = findViewById<ImageButton>(ViewIds.accountFooterHelpButton)
        helpButton.setOnClickListener(HelpClickListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Reloaded on every resume, so the list and the switch dialog both reflect accounts added
        // or changed on other screens.
        accounts = AccountDAO.get()
        // With no stored accounts the edit screen opens to create one; the rest of onResume still
        // runs, so an empty list is set up beneath it.
        if (accounts.size == 0) {
            startActivity(Intent(activity, AccountEditActivity::class.java))
        }
        val container = findViewById<LinearLayout>(R.id.accountListDetailContainer)
        // The list view is found by its tag inside the container, not by an id.
        infinityList = container.findViewWithTag("RefreshableInfinityListView")

        // A new adapter over the freshly loaded list replaces the previous one on each resume.
        val adaptor = AccountAdapter(accounts)
        infinityList.setAdapter(adaptor)

        infinityList.setDeletable(true)
        infinityList.setSortable(true)

        infinityList.setHandler(AccountItemCallback(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?) :Boolean {
        menuInflater.inflate(R.menu.menu_account_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) :Boolean {
        if (item.itemId == R.id.accountListAddButton) {
            startActivity(Intent(this, AccountEditActivity::class.java))
        } else if (item.itemId == R.id.accountListChangeButton) {
            val labels = ArrayList( accounts.map { it.title } )

            // Preselects the last account whose pkID equals the session account's, e.g. a match at
            // accounts[2] gives 2; it stays 0 when nothing matches.
            var currentIndex = 0
            accounts.forEachIndexed { index, accountDTO ->
                if (accountDTO.pkID == Session.INSTANCE.account?.pkID) {
                    currentIndex = index
                }
            }

            val adapter = ArrayAdapter(
                this, android.R.layout.simple_list_item_single_choice, labels
            )

            val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.BTN_CHANGE))
                .setSingleChoiceItems(adapter, currentIndex) { dialogInterface, index ->
                    val newAccount = accounts[index]
                    // The dialog index is a position in labels, which was built from accounts in
                    // the same order, so accounts[index] is the tapped account.
                    Session.INSTANCE.account = newAccount
                    AccountDAO.setCurrent(newAccount)

                    val intent = Intent(activity, RootTabActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes this screen and everything below it from
                    // the back stack, so the root screen starts fresh for the new account.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)

                    dialogInterface?.dismiss()
                }
                .setNegativeButton(getString(android.R.string.cancel), null)
            dialog.create()
            dialog.show()
        }

        // Both handled items fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Each row is a MultiTitleLabelClickableItemView showing the account title and the user's
     * name.
     */
    class AccountAdapter(items: ArrayList<AccountDTO>) : ItemListAdapter<AccountDTO>(items) {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {

            val context = parent.context
            val labelView = MultiTitleLabelClickableItemView(context)
            labelView.setHasSeparator(false)

            return AccountViewHolder(labelView)
        }

        class AccountViewHolder(private val view: MultiTitleLabelClickableItemView)
            : ItemListAdapter.ItemViewHolder<AccountDTO>(view) {

            override fun bind(item: AccountDTO, position: Int) {
                val accountDTO = item as AccountDTO
                view.title = accountDTO.title

                // Null names become empty strings, so "null" never shows; if both are null the
                // subtitle is a single space.
                val firstName = accountDTO.firstName ?: ""
                val lastName = accountDTO.lastName ?: ""
                // Languages listed in familyNameFirstLanguages put the last name first
                val name =
                    if (Constants.familyNameFirstLanguages.contains(Locale.getDefault().language))
                        "$lastName $firstName" else "$firstName $lastName"

                view.subtitle = name
            }

        }
    }
}
