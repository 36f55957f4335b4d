/*
 * Shows a progress layout in a dialog that the user cannot cancel and returns it, so the caller
 * must dismiss it once the work ends.
 */
package com.obrato.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obrato.app.R

class ProgressDialog {
    companion object {
        fun show(context: Context): Dialog {
            val dialog =
                AlertDialog.Builder(context).setView(R.layout.dialog_progress).setCancelable(false)
                    .create()
            dialog.show()
            return dialog
        }
    }
}
