/*
 * Closes the dialog whose button was tapped, whichever button it is.
 */
package app.network

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, index: Int) {
        di.dismiss()
    }
}
