/*
 * Dismisses the given AlertDialog whenever the view it is attached to is clicked.
 */
package sc.com.househire.ui.activity

import android.app.AlertDialog
import android.view.View

class DismissClickListener(val dialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
