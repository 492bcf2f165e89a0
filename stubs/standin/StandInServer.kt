// Stand-in for the servers the app talks to, which cannot be had here: the app's API (version,
// ads, orders), its downloads and agreement PDF, and AMap's search web service (regeo and place
// search). One HTTP server on 127.0.0.1 answering from the data folder beside this file; the app's
// host names stay, and the JVM's http.proxyHost/http.proxyPort point them here (proxied requests
// are answered by path, whatever the host).
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.cos
import kotlin.math.sqrt

class StandInServer(private val data: File = File("stubs/standin/data")) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** While set, every request is answered 500. */
    @Volatile
    var failing = false

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
    }

    /** Starts serving and points the JVM's HTTP proxy setting at this server. */
    fun start(): StandInServer {
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = parse(exchange.requestURI.rawQuery) + parse(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
        when {
            failing -> reply(exchange, 500, "text/plain", "stand-in failing".toByteArray())
            path.endsWith("/noToken/property/getVersion") -> json(exchange, 200, File(data, "version.json").readText())
            path.endsWith("/noToken/ads/getAds") -> json(exchange, 200, File(data, "ads.json").readText())
            path.endsWith("/order/getOrderStatus") -> order(exchange, params["orderId"])
            path.endsWith("/v3/geocode/regeo") -> json(exchange, 200, regeo(params).toString())
            path.endsWith("/v3/place/around") || path.endsWith("/v3/place/text") -> json(exchange, 200, placeSearch(params).toString())
            path.startsWith("/files/") || path.startsWith("/api/source/") -> file(exchange, path.substringAfterLast('/'))
            else -> reply(exchange, 404, "text/plain", "no such path".toByteArray())
        }
    }

    private fun order(exchange: HttpExchange, orderId: String?) {
        val orders = JsonParser.parseString(File(data, "orders.json").readText()).asJsonObject
        val status = orders.get(orderId ?: "")
        if (status == null) {
            json(exchange, 404, "{\"data\":\"订单不存在\"}")
        } else {
            json(exchange, 200, Gson().toJson(mapOf("data" to status.asString)))
        }
    }

    private fun file(exchange: HttpExchange, name: String) {
        val file = File(data, "files/$name")
        if (!file.isFile) return reply(exchange, 404, "text/plain", "no such file".toByteArray())
        val type = when (file.extension) {
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        reply(exchange, 200, type, file.readBytes())
    }

    private class Place(val json: JsonObject) {
        val lon: Double
        val lat: Double

        init {
            val (x, y) = json.get("location").asString.split(",").map { it.toDouble() }
            lon = x
            lat = y
        }

        fun text(name: String): String = json.get(name)?.asString ?: ""
    }

    private fun places(): List<Place> =
        JsonParser.parseString(File(data, "places.json").readText()).asJsonArray.map { Place(it.asJsonObject) }

    private fun point(location: String?): Pair<Double, Double>? {
        val parts = location?.split(",") ?: return null
        if (parts.size != 2) return null
        return Pair(parts[0].toDouble(), parts[1].toDouble())
    }

    /** Metres between two points (equirectangular: good enough for a few kilometres). */
    private fun distance(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
        val x = Math.toRadians(lon2 - lon1) * cos(Math.toRadians((lat1 + lat2) / 2))
        val y = Math.toRadians(lat2 - lat1)
        return sqrt(x * x + y * y) * 6371000.0
    }

    /** The address of the place nearest to the location. */
    private fun regeo(params: Map<String, String>): JsonObject {
        val (lon, lat) = point(params["location"]) ?: return status("0", "INVALID_PARAMS", "20000")
        val nearest = places().minByOrNull { distance(lon, lat, it.lon, it.lat) }
            ?: return status("0", "NO_DATA", "20003")
        val component = JsonObject()
        component.addProperty("country", "中国")
        val fields = mapOf("province" to "pname", "city" to "cityname", "citycode" to "citycode",
            "district" to "adname", "adcode" to "adcode", "township" to "township")
        for ((name, field) in fields) component.addProperty(name, nearest.text(field))
        val regeocode = JsonObject()
        regeocode.addProperty("formatted_address",
            nearest.text("pname") + nearest.text("cityname") + nearest.text("adname") + nearest.text("township") + nearest.text("address"))
        regeocode.add("addressComponent", component)
        for (name in listOf("pois", "roads", "roadinters", "aois")) regeocode.add(name, JsonArray())
        val answer = status("1", "OK", "10000")
        answer.add("regeocode", regeocode)
        return answer
    }

    /**
     * Places matching the keywords (in name, address or type), within the city when citylimit is set,
     * within radius metres of location when one is given, nearest first; one page of offset rows.
     */
    private fun placeSearch(params: Map<String, String>): JsonObject {
        val keywords = params["keywords"].orEmpty().split("|").filter { it.isNotBlank() }
        val city = params["city"].orEmpty()
        val center = point(params["location"])
        val radius = params["radius"]?.toDoubleOrNull() ?: 3000.0
        val offset = params["offset"]?.toIntOrNull() ?: 20
        val page = (params["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        var found = places().filter { place ->
            keywords.isEmpty() || keywords.any { place.text("name").contains(it) || place.text("address").contains(it) || place.text("type").contains(it) }
        }
        if (params["citylimit"] == "true" && city.isNotEmpty()) {
            found = found.filter { it.text("citycode") == city || it.text("adcode") == city || it.text("cityname").startsWith(city) }
        }
        if (center != null) {
            found = found.filter { distance(center.first, center.second, it.lon, it.lat) <= radius }
                .sortedBy { distance(center.first, center.second, it.lon, it.lat) }
        }
        val pois = JsonArray()
        for (place in found.drop((page - 1) * offset).take(offset)) {
            val poi = place.json.deepCopy()
            if (center != null) poi.addProperty("distance", distance(center.first, center.second, place.lon, place.lat).toInt().toString())
            pois.add(poi)
        }
        val answer = status("1", "OK", "10000")
        answer.addProperty("count", found.size.toString())
        answer.add("suggestion", JsonParser.parseString("{\"keywords\":[],\"cities\":[]}"))
        answer.add("pois", pois)
        return answer
    }

    private fun status(status: String, info: String, infocode: String): JsonObject {
        val answer = JsonObject()
        answer.addProperty("status", status)
        answer.addProperty("info", info)
        answer.addProperty("infocode", infocode)
        return answer
    }

    private fun parse(query: String?): Map<String, String> {
        if (query.isNullOrEmpty()) return emptyMap()
        return query.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    private fun json(exchange: HttpExchange, code: Int, body: String) =
        reply(exchange, code, "application/json;charset=UTF-8", body.toByteArray(Charsets.UTF_8))

    private fun reply(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
