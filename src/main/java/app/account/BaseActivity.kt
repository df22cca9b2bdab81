/*
 * Base for the app's screens. The toolbar home button closes the screen as cancelled. Each resume
 * either loads an ad for a free license or hides the shared ad view, then shows a toast when no
 * usable network is active. It also keeps a reference to itself from onCreate, exposed as
 * activity, and offers a findCachedView hook that subclasses may override.
 */
package app.account

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.ids.ViewIds
import app.network.LicenseType
import app.network.Session
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate. Because the property is lateinit, reading activity before onCreate has run
     * throws.
     */
    private lateinit var currentActivity: BaseActivity

    /**
     * Close the screen when the home button is pressed
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            finish()
        }
        // The superclass is still called after finish, and its result is returned for every item,
        // home included.
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Show advertisement for free license and warn when there is no network
     */
    override fun onResume() {
        super.onResume()
        if (Session.INSTANCE.licenseType === LicenseType.FREE) {
            findViewById<AdView>(ViewIds.commonAdView)?.loadAd(
                AdRequest.Builder().build()
            )
        } else {
            findViewById<ViewGroup>(ViewIds.commonAdView)?.visibility =
                View.GONE
        }
        val connectivityManager =
            AppApplication.appContext?.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // With no active network the capabilities are null, so the toast is shown and the
        // transport check is skipped.
        if (networkCapabilities == null) {
            Toast.makeText(
                this,
                getString(R.string.ERROR_NETWORK),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // Only Wi-Fi, cellular or Ethernet count as usable. A network with none of these gets the
        // same toast.
        if (!(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        ) {
            Toast.makeText(
                this,
                getString(R.string.ERROR_NETWORK),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Set current activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
    }

    /**
     * Get current activity
     *
     * @return BaseActivity
     */
    val activity: BaseActivity
        get() = currentActivity

    /**
     * The view with the id; subclasses may keep the views they have found.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * Hide advertisement
     */
    fun hideAd() {
        findViewById<ViewGroup>(ViewIds.commonAdView)?.visibility = View.GONE
    }
}
