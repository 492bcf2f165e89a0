package sc.com.househire.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import sc.com.househire.ui.activity.SplashActivity
import sc.com.househire.util.lxtool.LxSmallTool

object CommonUtils {
    /** Starts the app again from the splash, which unpacks a downloaded H5 bundle. */
    fun restartApp(activity: Activity) {
        val intent = Intent(activity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    @Suppress("DEPRECATION")
    fun getIMEI(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else tm.deviceId
        return imei ?: ""
    }

    fun getIMSI(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.subscriberId ?: ""
    }

    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 0 no network, 1 WIFI, 2 2G, 3 3G, 4 4G, 5 5G; -1 connected some other way. */
    @Suppress("DEPRECATION")
    fun getNetworkState(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        if (info.type == ConnectivityManager.TYPE_WIFI) return 1
        if (info.type != ConnectivityManager.TYPE_MOBILE) return -1
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> 2
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 3
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> 4
            TelephonyManager.NETWORK_TYPE_NR -> 5
            else -> -1
        }
    }

    /**
     * Text as it goes between single quotes in a javascript: url: backslashes, quotes and line ends
     * escaped, and % as \x25, since the url's %XX would be decoded before the script runs.
     */
    fun jsString(text: String): String = text.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
        .replace("%", "\\x25")

    fun isWeixinAvilible(context: Context): Boolean = IsInstallApp.isInstallApp(context, "com.tencent.mm")

    /** CCB payment: the bank's app when installed, else its H5 cashier in the browser. */
    fun toPayByAppOrH5(activity: Activity, param: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://ibsbjstar.ccb.com.cn/CCBIS/ccbMain?$param"))
        if (IsInstallApp.isInstallApp(activity, "com.chinamworld.main")) {
            intent.setPackage("com.chinamworld.main")
        }
        activity.startActivity(intent)
    }

    fun dip2px(context: Context, dpValue: Float): Int = LxSmallTool.dip2px(context, dpValue)

    fun dpToPx(context: Context, dp: Float): Int = dip2px(context, dp)

    fun getVerName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The query of a url as name to (still encoded) value. */
    fun urlSplit(url: String?): Map<String, String>? {
        if (url == null || !url.contains("?")) return null
        val map = HashMap<String, String>()
        for (pair in url.substringAfter("?").split("&")) {
            if (pair.isEmpty()) continue
            map[pair.substringBefore("=")] = pair.substringAfter("=", "")
        }
        return map
    }

    /** The code parameter of the charge page's url. */
    fun getUrlPramNameAndValueHandleXaoJVcode(url: String): String? = urlSplit(url)?.get("code")
}
