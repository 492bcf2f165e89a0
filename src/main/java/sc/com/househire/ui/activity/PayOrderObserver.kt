/*
 * Handles the pay-order response for MainActivity. Both outcomes dismiss the loading indicator and
 * call the page's appPayBack() JavaScript function, and success also toasts the data message. The
 * script call is posted to the WebView so it runs on the UI thread, and any exception along the
 * way is swallowed.
 */
package sc.com.househire.ui.activity

import com.tencent.smtt.sdk.WebView
import sc.com.househire.R
import sc.com.househire.api.CommObserver
import sc.com.househire.bean.StrBean

class PayOrderObserver( private val activity: MainActivity) : CommObserver<StrBean>(activity) {
    override fun onError(e: Throwable) {
        super.onError(e)
        try {
            activity.dismissLoading()
            //调取js方法
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appPayBack()")
            }
        }catch (e:Exception){

        }
    }

    override fun doSuccess(t: StrBean) {
        try {
            activity.dismissLoading()
            activity.toast(t.data)
            //调取js方法
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appPayBack()")
            }
        }catch (e:Exception){

        }
    }
}
