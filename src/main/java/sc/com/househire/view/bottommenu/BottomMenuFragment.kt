package sc.com.househire.view.bottommenu

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import sc.com.househire.util.lxtool.LxSmallTool

/** A menu of items at the bottom of the screen, with a cancel row; a tap reports the item's position. */
class BottomMenuFragment(private val activity: Activity) {
    private val menuItems = ArrayList<MenuItem>()
    private var listener: ((TextView?, Int) -> Unit)? = null

    fun addMenuItems(item: MenuItem): BottomMenuFragment {
        menuItems.add(item)
        return this
    }

    fun setOnItemClickListener(listener: (view: TextView?, position: Int) -> Unit): BottomMenuFragment {
        this.listener = listener
        return this
    }

    fun show(): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        menuItems.forEachIndexed { position, item ->
            list.addView(row(item.text) {
                dialog.dismiss()
                listener?.invoke(it, position)
            })
        }
        list.addView(row("取消") { dialog.dismiss() })
        dialog.setContentView(list)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        return dialog
    }

    private fun row(text: String, onClick: (TextView) -> Unit): TextView {
        val view = TextView(activity)
        view.text = text
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.parseColor("#222222"))
        view.textSize = 16f
        view.height = LxSmallTool.dip2px(activity, 50f)
        view.setOnClickListener { onClick(view) }
        return view
    }
}
