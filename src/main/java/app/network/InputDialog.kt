/*
 * Builds an AlertDialog in one of three forms. The first is a text field with OK and Cancel, the
 * second a single-choice list that reports the picked entry and closes, and the third a
 * multi-choice list whose checked indexes are reported when it is dismissed. Each constructor
 * fills dialog, and show displays it.
 */
package app.network

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.EditText

class InputDialog {

    var dialog: AlertDialog? = null

    var inputField: EditText? = null

    constructor(context: Context, title: String, initialValue: String?, inputType: Int, onDone: ((String) -> Unit)?) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)

        inputField = EditText(context).apply {
            setText(initialValue)

            setInputType(inputType)
        }

        builder.setView(inputField)

        builder.setPositiveButton(context.getString(android.R.string.ok)) { di, _ ->
            onDone?.invoke(inputField?.text.toString())
            di.dismiss()
        }

        builder.setNegativeButton(context.getString(android.R.string.cancel), null)

        dialog = builder.create()
    }

    constructor(context: Context, title: String, items: List<String>, selectedIndex: Int, isSingleChoice: Boolean, onSelect: ((String?, Int)->Unit)?) {
        val builder = AlertDialog.Builder(context)
        val listItemResource = if (isSingleChoice) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_1
        val adapter = ArrayAdapter(context, listItemResource, items)

        builder.setTitle(title)

        // The entry at selectedIndex starts out checked. Picking an entry calls onSelect and
        // closes the dialog.
        builder.setSingleChoiceItems(adapter, selectedIndex, SingleChoiceListener(adapter, onSelect))
        builder.setNegativeButton(context.getString(android.R.string.cancel), null)

        dialog = builder.create()
    }

    var checkedItems: BooleanArray? = null

    constructor(context: Context, title: String, items: List<String>, checkedItemIndexes: List<Int>?, onDone: (ArrayList<Int>)->Unit) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)

        // For 3 items and indexes [2] this gives [false, false, true]. If the indexes are null,
        // every entry starts unchecked.
        checkedItems = BooleanArray(items.size) {
            checkedItemIndexes?.contains(it) ?: false
        }

        // The dialog writes each toggle into checkedItems itself, so the listener has nothing to
        // do. The array is read on dismiss.
        builder.setMultiChoiceItems(items.toTypedArray(), checkedItems, NoOpMultiChoiceListener)
        builder.setPositiveButton(context.getString(android.R.string.ok), DismissClickListener)

        dialog = builder.create()
        // Runs on any dismissal, including back or a tap outside, so onDone gets the current
        // checks even without OK.
        dialog?.setOnDismissListener {
            val newCheckedItemIndexes = ArrayList<Int>()

            checkedItems?.forEachIndexed { index, b ->
                if (b) {
                    newCheckedItemIndexes.add(index)
                }
            }

            onDone(newCheckedItemIndexes)
        }
    }

    companion object {
        fun show(source: InputDialog, initialText: String? = null) {
            // The null default keeps the constructor's initialValue in the field.
            // List dialogs have no field, so they are only shown.
            if (initialText != null) source.inputField?.setText(initialText)
            source.dialog?.show()
        }
    }
}
