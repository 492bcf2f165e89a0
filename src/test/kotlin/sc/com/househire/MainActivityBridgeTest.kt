/*
 * Drives MainActivity's JavaScript bridge under Robolectric and checks what each call sends back
 * to the page. The activity answers by loading a javascript: URL into its WebView, and answer()
 * idles the main looper and then reads the last URL that was loaded. Each test begins with
 * startMain, which grants storage and location, resets the shared downloader and FileProvider
 * state, and waits for the first page load. Device state is set on Robolectric shadows before the
 * bridge call that reads it, so the order of setup and call matters. Outgoing intents are read
 * from the activity's shadow in the order they were started.
 */
package sc.com.househire

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import sc.com.househire.view.StatusView

@RunWith(RobolectricTestRunner::class)
class MainActivityBridgeTest {
    @Test
    fun deviceInfoReachesThePage() {
        val (main, js) = startMain()
        // The telephony shadow supplies the IMEI and subscriber ID, so both must be set before any
        // bridge call reads them.
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setImei("864512030000001")
        phone.setSubscriberId("460001234567890")
        // Without READ_PHONE_STATE, getAndroidImei requests the permission instead of answering,
        // and the shadow records that request.
        js.getAndroidImei()
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        // This simulates a denial under request code 18201, since -1 is PERMISSION_DENIED. The
        // page then gets the unquoted error -200.
        main.onRequestPermissionsResult(18201, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(-1))
        assertEquals("javascript:appBackJsgetAndroidImei(-200)", answer(main))
        // Once the permission is granted, the same call answers at once with the IMEI as a quoted
        // JS string.
        grant(Manifest.permission.READ_PHONE_STATE)
        js.getAndroidImei()
        assertEquals("javascript:appBackJsgetAndroidImei('864512030000001')", answer(main))
        js.getAndroidImsi()
        assertEquals("javascript:appBackJsgetAndroidImsi('460001234567890')", answer(main))

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The active network is a connected mobile network with subtype LTE, which the bridge
        // reports as '4G'.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        js.getAndroidNetwork()
        assertEquals("javascript:appBackJsgetAndroidNetwork('4G')", answer(main))
        js.getAndroidUUID()
        // The UUID and user agent are not fixed here, so only the callback prefix is checked.
        assertTrue(answer(main)!!.startsWith("javascript:appBackJsgetAndroidUUID('"))
        js.getAndroidUseragent()
        assertTrue(answer(main)!!.startsWith("javascript:appBackJsgetAndroidUseragent('"))
        js.getAndroidStatusBarHeight()
        // The status bar height comes back as a bare number under a callback named differently
        // from the getters above.
        assertTrue(answer(main)!!.matches(Regex("javascript:appBackJsToAndroidStatusBarHeight\\(\\d+\\)")))
        // With the package com.tencent.mm absent, the answer is '-200' quoted as a string, unlike
        // the unquoted -200 of the IMEI denial.
        js.isWXAppInstalled()
        assertEquals("javascript:appBackJsgetWXAppInstalled('-200')", answer(main))
        // Registering the package on the shadow package manager turns the next answer into '200'.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        js.isWXAppInstalled()
        assertEquals("javascript:appBackJsgetWXAppInstalled('200')", answer(main))
    }

    @Test
    fun keyValueStoreKeepsJsonAndTextAndClearCacheAnswers() {
        val (main, js) = startMain()
        // The stored value is itself JSON text. The read-back below returns it as a nested object,
        // not as a string.
        js.saveValueByTaoYouAndroidApp("{\"key\":\"user\",\"value\":\"{\\\"id\\\":7}\"}")
        // Non-ASCII text is stored and returned unchanged.
        js.saveValueByTaoYouAndroidApp("{\"key\":\"name\",\"value\":\"张三\"}")
        js.getValueByTaoYouAndroidApp("user")
        assertEquals("javascript:appBackJsTogetValueByTaoYouAndroidApp('{\"key\":\"user\",\"value\":{\"id\":7}}')", answer(main))
        js.getValueByTaoYouAndroidApp("name")
        assertEquals("javascript:appBackJsTogetValueByTaoYouAndroidApp('{\"key\":\"name\",\"value\":\"张三\"}')", answer(main))
        js.getValueByTaoYouAndroidApp("missing")
        // An unknown key answers with a JSON null value, not an empty string.
        assertEquals("javascript:appBackJsTogetValueByTaoYouAndroidApp('{\"key\":\"missing\",\"value\":null}')", answer(main))
        js.clearCache()
        // clearCache answers later, not inside the call, so the test steps the looper until that
        // answer arrives.
        waitUntil { answer(main) == "javascript:appBackJsToClearCache(200)" }
    }

    @Test
    fun intentsGoToTheOtherApps() {
        val (main, js) = startMain()
        js.copyToPasteboard("RENT-42")
        // The copy is answered at once, and the text is then the first item of the system
        // clipboard.
        assertEquals("javascript:appbackJScopyToPasteboard(200)", answer(main))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("RENT-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // callPhone opens the dialer with ACTION_DIAL and a tel: URI rather than placing the call.
        js.callPhone("02812345678")
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02812345678", dial.dataString)
        // The URL is handed to an outside activity as the intent's data.
        js.toAppOutWebViev("https://example.org/house")
        assertEquals("https://example.org/house", shadowOf(main).nextStartedActivity.dataString)
        // With no store package installed, toAppMarket opens a web page and shows a toast.
        js.toAppMarket()
        assertEquals("https://sj.qq.com/", shadowOf(main).nextStartedActivity.dataString)
        assertEquals("请下载应用宝，更新最新app哦", ShadowToast.getTextOfLatestToast())
        // Once com.xiaomi.market is installed, the intent is aimed at that package with a market:
        // URI for the id sc.com.househire2.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        js.toAppMarket()
        val market = shadowOf(main).nextStartedActivity
        assertEquals("market://details?id=sc.com.househire2", market.dataString)
        assertEquals("com.xiaomi.market", market.`package`)
    }

    @Test
    fun pageControlsStatusBarBackKeyAndFinishing() {
        val (main, js) = startMain()
        // Bridge calls arrive off the main thread, so this call is made from one. The join ensures
        // the call has finished before answer() idles the looper.
        Thread { js.closeAndroidStatusBar() }.apply { start(); join() }
        assertEquals("javascript:appBackJsTocloseAndroidStatusBar(200)", answer(main))
        assertEquals(View.GONE, main.findViewById<StatusView>(R.id.StatusView).visibility)
        js.openAndroidStatusBar()
        assertEquals("javascript:appBackJsToopenAndroidStatusBar(200)", answer(main))
        assertEquals(View.VISIBLE, main.findViewById<StatusView>(R.id.StatusView).visibility)

        // A back press is a down event followed by an up event, and both are dispatched.
        val back = {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // While openBackUnable is in force, back does nothing, so no toast appears.
        js.openBackUnable()
        back()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        js.closeBackUnable()
        back()
        // After closeBackUnable, the first press only shows the warning toast and keeps the
        // activity open. The second press finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertTrue(!main.isFinishing)
        back()
        assertTrue(main.isFinishing)

        // openNewPage starts another activity and passes the URL in its "url" extra.
        js.openNewPage("https://rental-app.example/h5/detail?id=3")
        val page = shadowOf(main).nextStartedActivity
        assertEquals("https://rental-app.example/h5/detail?id=3", page.getStringExtra("url"))
        js.finishAndroidTaoYouJiApp()
        assertTrue(main.isFinishing)
    }
}
