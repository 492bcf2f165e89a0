// Stand-in for JPush's JPushInterface (not served on Maven Central). A push service is not rebuilt
// here: init and the debug flag and alias are kept on the device, in the "jpush" preferences.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    private var debugMode = false

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun init(context: Context) {
        prefs(context).edit().putBoolean("initialized", true).putBoolean("debug", debugMode).apply()
    }

    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString("alias", alias).putInt("sequence", sequence).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
}
