/*
 * Builds and shows alert dialogs from a DialogParams, always with a positive button and with a
 * negative one when hasCancel is set.
 */
package app.network

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import jp.co.valraro.redminepm.R

/**
 * Shows the app's alert dialogs.
 */
class DialogHelper(private val activity: Context) {

    /**
     * What a dialog shows and does. A null label takes OK / Cancel; actionDismiss runs however it closes.
     */
    class DialogParams(
        var title: String? = null,
        var message: String? = null,
        var hasCancel: Boolean = true,
        var actionOK: DialogInterface.OnClickListener? = null,
        var actionDismiss: DialogInterface.OnDismissListener? = null,
        var okButtonLabel: String? = null,
        var cancelButtonLabel: String? = null,
        var cancelable: Boolean? = null,
        var disabledBackKey: Boolean = false
    ) {
        /** The form decompiled Java callers use: defaultsMask 511 takes the default of all nine. */
        constructor(
            title: String?, message: String?, hasCancel: Boolean, actionOK: DialogInterface.OnClickListener?,
            actionDismiss: DialogInterface.OnDismissListener?, okButtonLabel: String?, cancelButtonLabel: String?,
            cancelable: Boolean?, disabledBackKey: Boolean, defaultsMask: Int
        ) : this() {
            // Each set bit keeps that field's default and each clear bit takes the argument. For
            // example, mask 3 (bits 1 and 2) keeps title and message null and copies the other
            // seven.
            if (defaultsMask and 1 == 0) this.title = title
            if (defaultsMask and 2 == 0) this.message = message
            if (defaultsMask and 4 == 0) this.hasCancel = hasCancel
            if (defaultsMask and 8 == 0) this.actionOK = actionOK
            if (defaultsMask and 16 == 0) this.actionDismiss = actionDismiss
            if (defaultsMask and 32 == 0) this.okButtonLabel = okButtonLabel
            if (defaultsMask and 64 == 0) this.cancelButtonLabel = cancelButtonLabel
            if (defaultsMask and 128 == 0) this.cancelable = cancelable
            if (defaultsMask and 256 == 0) this.disabledBackKey = disabledBackKey
        }
    }

    /**
     * When cancelable is null, cancelling follows disabledBackKey: false gives a cancelable
     * dialog, and true gives one that cannot be cancelled.
     */
    fun showDialog(params: DialogParams): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(params.title)
            .setMessage(params.message)
            .setCancelable(params.cancelable ?: !params.disabledBackKey)
            .setPositiveButton(params.okButtonLabel ?: activity.getString(R.string.COMMON_OK), params.actionOK)
            .setOnDismissListener(params.actionDismiss)
        // The negative button has no listener, so it only closes the dialog, and actionDismiss
        // still runs.
        if (params.hasCancel) {
            builder.setNegativeButton(params.cancelButtonLabel ?: activity.getString(R.string.COMMON_CANCEL), null)
        }
        // show() creates and displays the dialog, so the caller gets the live dialog and can
        // dismiss it later.
        return builder.show()
    }

    /** An error message with an OK button. */
    fun showErrorDialog(message: String?): AlertDialog =
        showDialog(DialogParams(message = message, hasCancel = false))
}
