/*
 * Checks the utility rules on their own, outside any activity. It covers map coordinate
 * conversions, the network-state codes, URL query parsing, archive unpacking from files and
 * assets, and ACache persistence.
 */
package sc.com.househire

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import sc.com.househire.util.ACache
import sc.com.househire.util.CommonUtils
import sc.com.househire.util.GZIPUtil
import sc.com.househire.util.MapUtil
import sc.com.househire.util.MyFileUtil
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun coordinateConversions() {
        // Tiananmen: GCJ-02 (AMap) against BD-09 (Baidu) and WGS-84 (GPS)
        val bd = MapUtil.gcj02_To_Bd09(39.90923, 116.397428)
        // GCJ-02 39.90923, 116.397428 maps to about 39.9156, 116.4038 in BD-09, a shift of roughly
        // 0.0064 in both. Converting back recovers the input within 1e-5, so the pair round-trips.
        assertArrayEquals(doubleArrayOf(39.9156, 116.4038), bd, 1e-4)
        assertArrayEquals(doubleArrayOf(39.90923, 116.397428), MapUtil.bd09_To_Gcj02(bd[0], bd[1]), 1e-5)
        // The conversion to WGS-84 moves the point about 0.0014 south and 0.0062 west.
        assertArrayEquals(doubleArrayOf(39.9078, 116.3912), MapUtil.gcj02_To_Gps84(39.90923, 116.397428), 1e-4)
    }

    @Test
    fun networkStateCodes() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // state() installs an active network of the given type and subtype, then returns
        // getNetworkState's code for it.
        fun state(type: Int, subtype: Int, connected: Boolean = true): Int {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
            return CommonUtils.getNetworkState(app)
        }
        // The codes are: Wi-Fi 1, EDGE 2, HSPA+ 3 and NR 5. A disconnected network or no active
        // network at all gives 0.
        assertEquals(1, state(ConnectivityManager.TYPE_WIFI, 0))
        assertEquals(2, state(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE))
        assertEquals(3, state(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP))
        assertEquals(5, state(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR))
        assertEquals(0, state(ConnectivityManager.TYPE_WIFI, 0, connected = false))
        connectivity.setActiveNetworkInfo(null)
        assertEquals(0, CommonUtils.getNetworkState(app))
    }

    @Test
    fun urlQuerySplitting() {
        // urlSplit keeps values percent-encoded, keeps an empty value as "", and returns null for
        // a URL with no query.
        val query = CommonUtils.urlSplit("https://a.example/p?id=3&empty=&wx_referer_auth=https%3A%2F%2Fb.example&code=C%2B1")!!
        assertEquals(mapOf("id" to "3", "empty" to "", "wx_referer_auth" to "https%3A%2F%2Fb.example", "code" to "C%2B1"), query)
        assertNull(CommonUtils.urlSplit("https://a.example/p"))
        // Only the value of the code parameter comes back, X9 here.
        assertEquals("X9", CommonUtils.getUrlPramNameAndValueHandleXaoJVcode("https://a.example/r?state=1&code=X9&source=62"))
    }

    @Test
    fun archivesUnpack() {
        val zip = File(app.cacheDir, "made.zip")
        // The nested js directory has no entry of its own, so unZiFiles must create missing parent
        // directories.
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("h5/"))
            it.putNextEntry(ZipEntry("h5/index.html"))
            it.write("made".toByteArray())
            it.putNextEntry(ZipEntry("h5/js/app.js"))
            it.write("js".toByteArray())
        }
        val out = File(app.cacheDir, "out")
        MyFileUtil.unZiFiles(zip.absolutePath, out.absolutePath)
        assertEquals("made", File(out, "h5/index.html").readText())
        assertEquals("js", File(out, "h5/js/app.js").readText())

        // from the assets, without rewriting, existing files stay
        MyFileUtil.unZip(app, "h5.zip", out.absolutePath, false)
        assertEquals("made", File(out, "h5/index.html").readText())
        // With rewriting on, the asset's page replaces the file written above.
        MyFileUtil.unZip(app, "h5.zip", out.absolutePath, true)
        assertEquals(true, File(out, "h5/index.html").readText().contains("房屋租赁"))
        // deleteDirWihtFile removes the directory with everything inside it.
        MyFileUtil.deleteDirWihtFile(out)
        assertEquals(false, out.exists())

        // unGzip takes the server data's tycar.zip by path and unpacks its h5 folder into out.
        GZIPUtil.unGzip("stubs/standin/data/files/tycar.zip", out.absolutePath)
        assertEquals(true, File(out, "h5/index.html").readText().contains("房屋租赁 3"))
    }

    @Test
    fun cacheKeepsTextAndNumbersAcrossInstances() {
        ACache.get(app).put("name", "张三")
        // ACache[app] is the operator form of get. A Double is stored and read back as the text
        // "30.5".
        ACache[app].put("LOCATION_latitude", 30.5)
        assertEquals("张三", ACache.get(app).getAsString("name"))
        assertEquals("30.5", ACache.get(app).getAsString("LOCATION_latitude"))
        // A missing key gives an empty string, not null.
        assertEquals("", ACache.get(app).getAsString("missing"))
    }
}
