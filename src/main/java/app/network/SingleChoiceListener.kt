/*
 * Passes the tapped entry's text and position to the optional callback, then closes the dialog.
 */
package app.network

import android.content.DialogInterface
import android.widget.ArrayAdapter

class SingleChoiceListener (private val adapter: ArrayAdapter<String>, private val onSelect: ((String?, Int)->Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, position: Int) {
        onSelect?.invoke(adapter.getItem(position), position)

        di?.dismiss()
    }
}
