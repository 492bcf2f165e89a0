/*
 * Handles a dialog button press by opening the fixed Alipay web address in a VIEW intent from
 * MainActivity3X5WebView, ignoring which button.
 */
package sc.com.househire.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class AlipayDialogClickListenerWebView(val activity: MainActivity3X5WebView): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val uri =
            Uri.parse("https://d.alipay.com")
        activity.startActivity(Intent("android.intent.action.VIEW",uri))
    }
}
