/*
 * Tests MainActivity's location bridge calls and the MapActivity picker it opens. Each test starts
 * MainActivity through startMain, feeds a GPS fix to the shadow LocationManager with fix(), and
 * reads the bridge's answer from the last javascript: URL the WebView loaded. The picker tests
 * build MapActivity from the intent MainActivity started for result and pass its result back with
 * receiveResult, because Robolectric does not deliver it.
 */
package sc.com.househire

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sc.com.househire.ui.activity.MapActivity
import sc.com.househire.ui.adapter.SearchAddrListAdapter
import sc.com.househire.util.ACache
import sc.com.househire.util.MapUtil

@RunWith(RobolectricTestRunner::class)
class LocationAndMapTest {
    private val server = standInServer()

    @After
    fun stopServer() {
        server.stop()
    }

    /** A GPS fix by Tianfu Square, as the device's receiver gives it. */
    private fun fix() {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = 30.6596
        location.longitude = 104.0658
        location.altitude = 500.0
        location.time = System.currentTimeMillis()
        // The fix reaches the app only through what it registered with this shadow
        // LocationManager.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /** The JSON argument of the page's last answer. */
    private fun answerJson(activity: Activity) = JSONObject(answer(activity)!!.substringAfter("('").substringBeforeLast("')"))

    @Test
    fun getlocationFailsBeforeAFixThenAnswersTheConvertedPlace() {
        val (main, js) = startMain()
        js.getlocation()
        // With no fix yet, the bridge answers code -200 with the message checked next.
        assertEquals(-200, answerJson(main).getInt("code"))
        assertEquals("定位失败", answerJson(main).getString("msg"))
        fix()
        // getlocation is called again on every loop pass, so the request is retried until an
        // answer reports 200.
        waitUntil { js.getlocation(); answerJson(main).getInt("code") == 200 }
        val answer = answerJson(main)
        assertEquals("成都市", answer.getString("city"))
        assertEquals("四川省", answer.getString("province"))
        // The answer's coordinates must match MapUtil.gcj02_To_Bd09 of the fix to 1e-9, with index
        // 0 the latitude and index 1 the longitude.
        val bd = MapUtil.gcj02_To_Bd09(30.6596, 104.0658)
        assertEquals(bd[0], answer.getDouble("latitude"), 1e-9)
        assertEquals(bd[1], answer.getDouble("longitude"), 1e-9)
        assertEquals("成都市", ACache.get(app).getAsString("LOCATION_CITY"))
        // Destroying MainActivity must remove every location listener it registered, leaving the
        // shadow's list empty.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main)
        assertEquals(0, shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).locationUpdateListeners.size)
    }

    private fun openMap(): Pair<sc.com.househire.ui.activity.MainActivity, MapActivity> {
        val (main, js) = startMain()
        js.getOnelocationAddr()
        // getOnelocationAddr starts MapActivity for result with request code 200; the test takes
        // that intent and builds the activity itself.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(200, request.requestCode)
        return main to Robolectric.buildActivity(MapActivity::class.java, request.intent).setup().get()
    }

    private fun rows(map: MapActivity) = map.findViewById<RecyclerView>(R.id.rv_position).adapter as SearchAddrListAdapter

    @Test
    fun mapPickerLocatesListsNearbyPlacesAndReturnsThePickedOne() {
        val (main, map) = openMap()
        fix()
        waitUntil { rows(map).data.isNotEmpty() }
        assertEquals(listOf("天府广场", "人民公园"), rows(map).data.map { it.title })
        val list = map.findViewById<RecyclerView>(R.id.rv_position)
        // The RecyclerView is measured and laid out by hand so it binds rows;
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.rl).performClick()
        assertEquals(1, rows(map).selected)
        map.findViewById<TextView>(R.id.tv_select).performClick()
        assertTrue(map.isFinishing)
        // If the shadow has no started activity left, a new MapActivity intent is used; the result
        // code and intent MapActivity set are then delivered to MainActivity.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity ?: android.content.Intent(main, MapActivity::class.java),
            shadowOf(map).resultCode, shadowOf(map).resultIntent)
        val answer = answerJson(main)
        assertEquals(200, answer.getInt("code"))
        assertEquals("人民公园", answer.getString("name"))
        assertEquals("少城路12号", answer.getString("addr"))
        assertEquals("青羊区", answer.getString("area"))
        assertEquals(104.05643, answer.getDouble("longitude"), 1e-6)
    }

    @Test
    fun keywordSearchStaysInTheCityAndSelectNeedsAPick() {
        val (main, map) = openMap()
        map.findViewById<EditText>(R.id.et_search).setText("锦")
        map.findViewById<TextView>(R.id.tv_search).performClick()
        // Searching before any fix leaves no dialog showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        fix()
        waitUntil { rows(map).data.isNotEmpty() }
        map.findViewById<EditText>(R.id.et_search).setText("锦")
        map.findViewById<TextView>(R.id.tv_search).performClick()
        // The list is refilled asynchronously, so the test waits until the first row's title
        // starts with the search text.
        waitUntil { rows(map).data.first().title.startsWith("锦") }
        assertEquals(setOf("锦里", "锦江花园小区"), rows(map).data.map { it.title }.toSet())
        map.findViewById<TextView>(R.id.tv_select).performClick()
        // With results listed but none picked, select only shows a toast and does not finish.
        assertEquals("请选择一个地址", ShadowToast.getTextOfLatestToast())
        map.findViewById<android.view.View>(R.id.iv_back).performClick()
        shadowOf(main).receiveResult(android.content.Intent(main, MapActivity::class.java), shadowOf(map).resultCode, null)
        // Backing out gives MainActivity a result with no intent, which the page gets as code
        // -200.
        assertEquals(-200, answerJson(main).getInt("code"))
    }
}
