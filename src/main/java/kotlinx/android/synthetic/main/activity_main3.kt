// Stands in for the Kotlin Android Extensions plugin, which Maven lacks: the views of activity_main3.
package kotlinx.android.synthetic.main.activity_main3

import android.app.Activity
import android.widget.RelativeLayout
import com.tencent.smtt.sdk.WebView
import sc.com.househire.R

val Activity.webView: WebView get() = findViewById(R.id.webView)!!
val Activity.rl_top_leftBack2: RelativeLayout get() = findViewById(R.id.rl_top_leftBack2)!!
val Activity.rl_top_leftBack111: RelativeLayout get() = findViewById(R.id.rl_top_leftBack111)!!
