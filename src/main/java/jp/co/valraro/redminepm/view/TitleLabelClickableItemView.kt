package jp.co.valraro.redminepm.view

import android.app.DatePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.network.InputDialog
import jp.co.valraro.redminepm.R
import java.util.Calendar
import java.util.Date

/**
 * A tappable row with a label and a value; a tap opens the single-choice, date or text dialog set up for it and shows the result.
 */
class TitleLabelClickableItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told after the user changed the value. */
    interface ChangeListener {
        fun onChanged()
    }

    /** Labels and marks the choices; onIndexSelected gets the chosen index in the list, null for the blank row. */
    interface SingleChoiceHandler<T> : ChangeListener {
        fun itemLabel(item: T): String
        fun onIndexSelected(index: Int?)
        fun isChecked(item: T): Boolean
    }

    private val labelView = TextView(context)
    private val textView = TextView(context)

    /** Index of the chosen item of the single-choice list, null when nothing (or the blank row) is chosen. */
    var selectedIndex: Int? = null

    /** The date chosen with the date picker. */
    var selectionDate: Date? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val dp = resources.displayMetrics.density
        minimumHeight = (48 * dp).toInt()
        setPadding((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
        setBackgroundResource(R.color.table)
        isClickable = true
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        labelView.setTextColor(context.getColor(android.R.color.black))
        labelView.visibility = GONE
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.gravity = Gravity.END
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    var label: String?
        get() = labelView.text?.toString()
        set(value) {
            labelView.text = value
            labelView.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }

    var text: String?
        get() = textView.text?.toString()
        set(value) {
            textView.text = value
        }

    /**
     * Sets the row up as a single choice of [list]; the checked item is shown now and a tap opens the choice dialog.
     * Unless [haveAll] (the list holds every choice), a leading "All" row chooses nothing.
     */
    fun <T> showSingleChoiceDialog(list: List<T>?, haveAll: Boolean, handler: SingleChoiceHandler<T>) {
        val items = list ?: emptyList()
        val allLabel = context.getString(R.string.ISSUE_FILTER_STATUS_ALL)
        selectedIndex = items.indexOfFirst { handler.isChecked(it) }.takeIf { it >= 0 }
        text = selectedIndex?.let { handler.itemLabel(items[it]) } ?: if (haveAll) null else allLabel

        setOnClickListener {
            val offset = if (haveAll) 0 else 1
            val labels = (if (haveAll) emptyList() else listOf(allLabel)) + items.map { handler.itemLabel(it) }
            val checked = selectedIndex?.let { it + offset } ?: (if (haveAll) -1 else 0)
            val dialog = InputDialog(context, label ?: "", labels, checked, true) { itemText, position ->
                val index = if (position - offset >= 0) position - offset else null
                selectedIndex = index
                text = itemText
                handler.onIndexSelected(index)
                handler.onChanged()
            }
            InputDialog.show(dialog)
        }
    }

    /** The item of [list] at the chosen index, or null. */
    fun <T> getSelectedItem(list: List<T>?): T? = selectedIndex?.let { list?.getOrNull(it) }

    /** Shows [date] and lets a tap pick another date with a date picker. */
    fun showDatePicker(date: Date?, listener: ChangeListener?) {
        selectionDate = date
        text = date?.let { DateFormat.getDateFormat(context).format(it) }

        setOnClickListener {
            val calendar = Calendar.getInstance()
            selectionDate?.also { calendar.time = it }
            DatePickerDialog(context, { _, year, month, day ->
                val picked = Calendar.getInstance()
                picked.clear()
                picked.set(year, month, day)
                selectionDate = picked.time
                text = DateFormat.getDateFormat(context).format(picked.time)
                listener?.onChanged()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /** Shows [value] and lets a tap edit it in a text dialog with [inputType]. */
    fun showTextInputDialog(value: String?, inputType: Int, listener: ChangeListener?) {
        text = value

        setOnClickListener {
            val dialog = InputDialog(context, label ?: "", text, inputType) { input ->
                text = input
                listener?.onChanged()
            }
            InputDialog.show(dialog, text)
        }
    }
}
