package sc.com.househire.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import sc.com.househire.util.lxtool.LxStatusBarTool

/** A bar as tall as the status bar, for pages drawn under a transparent one. */
class StatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), LxStatusBarTool.getStatusbarHeight(context))
    }
}
