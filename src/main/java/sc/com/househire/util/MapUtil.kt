/*
 * Converts coordinates with closed formulas: BD-09 is a small radial and angular shift of GCJ-02
 * plus fixed offsets, and GPS comes from GCJ-02 by subtracting the GPS-to-GCJ offset computed at
 * the GCJ point. The navigation methods build each map app's URI and send it to that package only.
 */
package sc.com.househire.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Coordinate conversions between GPS (WGS-84), GCJ-02 (AMap, Tencent) and BD-09 (Baidu), each
 * answering [latitude, longitude], and navigation in the map apps.
 */
object MapUtil {
    private const val PI = Math.PI
    /**
     * X_PI is 3000 times the degrees-to-radians factor, used inside the BD-09 perturbation terms.
     */
    private const val X_PI = PI * 3000.0 / 180.0
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    fun gcj02_To_Bd09(lat: Double, lon: Double): DoubleArray {
        // Radius z and angle theta of the point taken as (lon, lat) get small perturbations, and
        // the result is shifted by 0.006 latitude and 0.0065 longitude.
        val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
        return doubleArrayOf(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }

    fun bd09_To_Gcj02(lat: Double, lon: Double): DoubleArray {
        // Undoes gcj02_To_Bd09 in reverse order: remove the fixed offsets, then subtract the
        // perturbations, evaluated at the shifted point rather than the original, so the round
        // trip is close but not exact.
        val x = lon - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return doubleArrayOf(z * sin(theta), z * cos(theta))
    }

    /** The inverse of the GPS to GCJ-02 offset, to within a few metres. */
    fun gcj02_To_Gps84(lat: Double, lon: Double): DoubleArray {
        // Applies the forward offset at the GCJ point and reflects it: for 30.000 giving 30.003,
        // the answer is 60.000 - 30.003 = 29.997, close where the offset changes slowly.
        val gcj = gps84_To_Gcj02(lat, lon)
        return doubleArrayOf(lat * 2 - gcj[0], lon * 2 - gcj[1])
    }

    private fun gps84_To_Gcj02(lat: Double, lon: Double): DoubleArray {
        var dLat = transformLat(lon - 105.0, lat - 35.0)
        var dLon = transformLon(lon - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // Each offset is divided by the radius it moves along, the meridian radius
        // A(1-EE)/magic^1.5 for latitude and the parallel radius A·cos(lat)/√magic for longitude,
        // and turned from radians into degrees.
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLon = dLon * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(lat + dLat, lon + dLon)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLon(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    /** AMap's route planning from the start (or the current place when sname is null) to the target, GCJ-02. */
    fun openGaoDeNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String) {
        var uri = "amapuri://route/plan/?sourceApplication=" + context.packageName
        if (sname != null) uri += "&slat=$slat&slon=$slon&sname=" + Uri.encode(sname)
        uri += "&dlat=$dlat&dlon=$dlon&dname=" + Uri.encode(dname) + "&dev=0&t=0"
        open(context, uri, "com.autonavi.minimap")
    }

    /** Baidu Map's directions to the target, BD-09. */
    fun openBaiDuNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String) {
        // The query already begins after '?', and the origin part ends in '&', so destination
        // follows correctly with or without a start.
        var uri = "baidumap://map/direction?"
        if (sname != null) uri += "origin=latlng:$slat,$slon|name:" + Uri.encode(sname) + "&"
        uri += "destination=latlng:$dlat,$dlon|name:" + Uri.encode(dname) + "&coord_type=bd09ll&mode=driving&src=" + context.packageName
        open(context, uri, "com.baidu.BaiduMap")
    }

    /** Tencent Map's route planning to the target, GCJ-02. */
    fun openTencentMap(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String) {
        var uri = "qqmap://map/routeplan?type=drive"
        if (sname != null) uri += "&from=" + Uri.encode(sname) + "&fromcoord=$slat,$slon"
        uri += "&to=" + Uri.encode(dname) + "&tocoord=$dlat,$dlon&referer=" + context.packageName
        open(context, uri, "com.tencent.map")
    }

    /**
     * setPackage limits the intent to that app, so startActivity throws ActivityNotFoundException
     * when it is not installed; NEW_TASK lets a non-activity Context start it.
     */
    private fun open(context: Context, uri: String, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
