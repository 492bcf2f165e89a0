package sc.com.househire.view.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** The loading dialog: a spinner over a line of text. */
class KyLoadingBuilder(context: Context) {
    private val dialog = Dialog(context)
    private val textView = TextView(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(48, 48, 48, 48)
        layout.setBackgroundColor(Color.parseColor("#CC000000"))
        layout.addView(ProgressBar(context))
        textView.setTextColor(Color.WHITE)
        layout.addView(textView)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
