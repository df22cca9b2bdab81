/*
 * Ignores multi-choice taps and leaves the checked state to the dialog.
 */
package app.network

import android.content.DialogInterface

object NoOpMultiChoiceListener : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(di: DialogInterface?, index: Int, isChecked: Boolean) { }
}
