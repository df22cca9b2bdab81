/*
 * Shows the settings screen: onCreateView inflates the layout, keeps its root in fragment and
 * wires each row to a click listener, then onResume fills the account, sync and version rows from
 * Session.account each time the fragment comes back. Android runs onCreateView before onResume, so
 * fragment is already set when onResume reads it.
 */
package app.issue.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.network.DateFormatter
import app.network.Constants
import app.network.Session
import app.progress.ProgressOverlay
import java.util.Locale
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.view.MultiTitleLabelClickableItemView
import unnamed.NavigationClickListener

class SettingsFragment : Fragment() {

    /**
     * Built in onCreateView over the fragment's container, but never shown or hidden inside this
     * class.
     */
    lateinit var progressOverlay: ProgressOverlay
    lateinit var fragment: View

    override fun onResume() {
        super.onResume()
        // With no current account the whole block is skipped, so the account, sync and version
        // rows all keep their layout defaults.
        val accountDto = Session.account

        if (accountDto != null) {
            fragment.findViewById<MultiTitleLabelClickableItemView>(R.id.settingsCurrentAccount)?.apply {
                setTitle(accountDto.title)
                // A null name part becomes an empty string, so a first name "F" with no last name
                // gives the subtitle "F " with a trailing space.
                val firstName = accountDto.firstName ?: ""
                val lastName = accountDto.lastName ?: ""
                // Bazı dillerde soyadı önce yazılır
                val language = Locale.getDefault().language
                // The device language code picks the order: if it is in familyNameFirstLanguages,
                // last "L" and first "F" give "L F", otherwise they give "F L".
                val fullName = if (Constants.familyNameFirstLanguages.contains(language)) {
                    "$lastName $firstName"
                } else {
                    "$firstName $lastName"
                }
                setSubtitle(fullName)
            }

            // When masterUpdated is null, the sync row's subtitle is left as it was.
            accountDto.masterUpdated?.let { masterUpdated ->
                fragment.findViewById<MultiTitleLabelClickableItemView>(R.id.settingsSyncMaster)?.apply {
                    setSubtitle(DateFormatter.formatDateTime(masterUpdated))
                }
            }

            fragment.findViewById<MultiTitleLabelClickableItemView>(R.id.settingsVersion)?.apply {
                setTitle("Ver. 3.1.0")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragment = inflater.inflate(R.layout.fragment_settings, container, false)
        progressOverlay = ProgressOverlay(activity as Context, layoutInflater, container)

        // Hesap listesi
        fragment.findViewById<LinearLayout>(R.id.settingsAccountList)?.apply {
            // Each of these rows gets a NavigationClickListener with its own index, 0 to 5,
            // together with this fragment; only the sync row uses a different listener type.
            setOnClickListener(NavigationClickListener(0, this@SettingsFragment))
        }

        // Sync metadata
        fragment.findViewById<LinearLayout>(R.id.settingsSyncMaster)?.apply {
            setOnClickListener(SyncClickListener(this@SettingsFragment))
        }

        // satın alma ekranı
        fragment.findViewById<LinearLayout>(R.id.settingsPurchaseItem)?.apply {
            setOnClickListener(NavigationClickListener(1, this@SettingsFragment))
        }

        // FAQ
        fragment.findViewById<LinearLayout>(R.id.settingsFaq)?.apply {
            setOnClickListener(NavigationClickListener(2, this@SettingsFragment))
        }

        // Facebook
        fragment.findViewById<LinearLayout>(R.id.settingsFacebook)?.apply {
            setOnClickListener(NavigationClickListener(3, this@SettingsFragment))
        }

        // App inceleme notu yap
        fragment.findViewById<LinearLayout>(R.id.settingsReview)?.apply {
            setOnClickListener(NavigationClickListener(4, this@SettingsFragment))
        }

        // Şirket sayfası
        fragment.findViewById<LinearLayout>(R.id.settingsCompany)?.apply {
            setOnClickListener(NavigationClickListener(5, this@SettingsFragment))
        }

        return fragment
    }

}
