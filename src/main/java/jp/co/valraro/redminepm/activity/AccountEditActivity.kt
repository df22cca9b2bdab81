/*
 * Edits an existing account or creates a new one: onCreate fills the form from an AccountDTO
 * passed in the intent, and the save item validates the server URL, copies the form back into a
 * DTO, makes it the session account and starts a login whose result goes to AccountSaveHandler.
 * accountDto decides the mode: null means a new account, which also hides the delete item. The
 * Basic auth switch governs refreshBasicAuth, which either enables the two Basic fields or greys
 * them out and empties them.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import app.account.AccountEditCheckedListener
import app.account.BaseActivity
import app.account.DeleteAccountListener
import app.account.DemoButtonListener
import app.account.AccountSaveHandler
import app.account.HelpButtonClickListener
import app.account.sync.AccountRequest
import app.account.sync.RedmineApi
import app.network.DialogHelper
import app.network.Session
import app.progress.ProgressOverlay
import app.ui.ids.ViewIds
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.ColorKeys
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO

/**
 * アカウント編集
 * Handles creation or editing of accounts.
 */
class AccountEditActivity : BaseActivity() {

    /**
     * Null for a new account; after a save it holds the account that was sent to login.
     */
    private var accountDto: AccountDTO? = null
    lateinit var loading: ProgressOverlay

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_edit)

        // Initialize Loader
        loading = ProgressOverlay(activity as Context, layoutInflater, findViewById<ViewGroup>(android.R.id.content))

        setSupportActionBar(findViewById<Toolbar>(ViewIds.commonToolbar))

        // The DTO comes from the extra under key "1"; a missing value or one that is not an
        // AccountDTO yields null through the safe cast.
        accountDto = intent.getSerializableExtra("1") as? AccountDTO
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        accountDto?.let { dto ->
            findViewById<EditText>(ViewIds.accountEditServer).setText(dto.domain)
            findViewById<EditText>(ViewIds.accountEditLoginID).setText(dto.loginID)
            findViewById<EditText>(ViewIds.accountEditPassword).setText(dto.password)
            findViewById<EditText>(ViewIds.accountEditTitle).setText(dto.title)

            // The switch starts on only when the stored account has a Basic ID.
            findViewById<Switch>(ViewIds.accountEditBasicSwitch).isChecked = dto.basicID != null
            findViewById<EditText>(ViewIds.accountEditBasicUser).setText(dto.basicID)
            findViewById<EditText>(ViewIds.accountEditBasicPassword).setText(dto.basicPassword)
        }

        // Runs after the fields are filled so their enabled state matches the switch; with the
        // switch off it also empties the Basic fields.
        refreshBasicAuth()

        // The listener is attached after isChecked was set above, so that programmatic change
        // fires no listener.
        findViewById<Switch>(ViewIds.accountEditBasicSwitch).setOnCheckedChangeListener(
            AccountEditCheckedListener(
                this
            )
        )

        findViewById<Button>(ViewIds.accountFooterDemoButton).setOnClickListener(
            DemoButtonListener(
                this
            )
        )

        findViewById<ImageButton>(ViewIds.accountFooterHelpButton).setOnClickListener(
            HelpButtonClickListener(
                this
            )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.accountEditDeleteButton) {
            // Delete is offered only for an existing account, and DeleteAccountListener runs only
            // when the dialog's OK action is chosen.
            accountDto?.let { dto ->
                val dialog = DialogHelper(activity)
                dialog.showDialog(
                    DialogHelper.DialogParams().apply {
                        message = getString(R.string.INFO_DELETE_DATA)
                        actionOK = DeleteAccountListener(dto, this@AccountEditActivity)
                    }
                )
            }
        }

        // Logic for saving account changes.
        if (item.itemId == R.id.accountEditSaveButton) {
            // A new account takes one more than the sortOrder of the last entry AccountDAO.get()
            // returns, so 4 gives 5, and it takes 1 when there are no accounts.
            val account = accountDto ?: AccountDTO(0, 0, null, "", null, null, "").apply {
                sortOrder = (AccountDAO.get().lastOrNull()?.sortOrder ?: 0) + 1
            }

            val urlRegex = Regex("http(s)?://([^ \r\n])+", RegexOption.IGNORE_CASE)

            // Simple validation
            if ((findViewById<EditText>(ViewIds.accountEditServer).text.toString() == "") ||
                !urlRegex.matches(findViewById<EditText>(ViewIds.accountEditServer).text)
            ) {
                DialogHelper(activity = this)
                    .showErrorDialog(getString(R.string.ERROR_SERVER))
                // On failure the form stays open and nothing is saved or sent.
                return super.onOptionsItemSelected(item)
            }

            // Map UI to DTO
            account.title = findViewById<EditText>(ViewIds.accountEditTitle).text.toString()
            account.domain = findViewById<EditText>(ViewIds.accountEditServer).text.toString()
            account.loginID = findViewById<EditText>(ViewIds.accountEditLoginID).text.toString()
            account.password = findViewById<EditText>(ViewIds.accountEditPassword).text.toString()

            if (account.title == null || account.title == "") {
                account.title = account.domain
            }

            // With the switch off, both Basic values are set to null, so turning Basic auth off
            // drops the stored credentials on save.
            if (findViewById<Switch>(ViewIds.accountEditBasicSwitch).isChecked) {
                account.basicID = findViewById<EditText>(ViewIds.accountEditBasicUser).text.toString()
                account.basicPassword =
                    findViewById<EditText>(ViewIds.accountEditBasicPassword).text.toString()
            } else {
                account.basicID = null
                account.basicPassword = null
            }

            account.colorKey = ColorKeys.BASE
            accountDto = account

            // The session account is set before login starts, so other screens that read
            // Session.account see it at once.
            Session.account = account

            // The overlay is shown here, and this class never hides it again.
            loading.show()

            accountDto?.let {
                val requestManager = RedmineApi()
                val handlerLis = AccountSaveHandler(this, it, requestManager)
                // A new RedmineApi is created for each save and passed to both AccountRequest and
                // AccountSaveHandler, so they share one request manager.
                requestManager.login(
                    account = it,
                    loginListener = AccountRequest(
                        manager = requestManager,
                        listener = handlerLis,
                        accountDto = it
                    )
                )
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_account_edit, menu)
        // The delete item is hidden while there is no account to delete.
        if (accountDto == null) {
            menu?.findItem(R.id.accountEditDeleteButton)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        hideAd()
    }

    /**
     * Enables or clears the Basic auth fields according to the switch.
     */
    fun refreshBasicAuth() {
        // Switch on: both fields become editable on white. Switch off: they are disabled, take the
        // account_disabled color and lose their text, so switching off discards anything typed.
        if (findViewById<Switch>(ViewIds.accountEditBasicSwitch).isChecked) {
            findViewById<EditText>(ViewIds.accountEditBasicUser).isEnabled = true
            findViewById<EditText>(ViewIds.accountEditBasicPassword).isEnabled = true
            findViewById<EditText>(ViewIds.accountEditBasicUser).setBackgroundColor(
                getColor(
                    android.R.color.white
                )
            )
            findViewById<EditText>(ViewIds.accountEditBasicPassword).setBackgroundColor(
                getColor(
                    android.R.color.white
                )
            )
        } else {
            findViewById<EditText>(ViewIds.accountEditBasicUser).isEnabled = false
            findViewById<EditText>(ViewIds.accountEditBasicPassword).isEnabled = false
            findViewById<EditText>(ViewIds.accountEditBasicUser).setBackgroundColor(
                getColor(R.color.account_disabled)
            )
            findViewById<EditText>(ViewIds.accountEditBasicPassword).setBackgroundColor(
                getColor(R.color.account_disabled)
            )
            findViewById<EditText>(ViewIds.accountEditBasicUser).text = null
            findViewById<EditText>(ViewIds.accountEditBasicPassword).text = null
        }
    }
}
