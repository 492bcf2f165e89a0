// Stand-in for the servers the app talks to, which cannot be had here: the app's API (version,
// ads, orders), its downloads and agreement PDF, and AMap's search web service (regeo and place
// search). One HTTP server on 127.0.0.1 answering from the data folder beside this file; the app's
// host names stay, and the JVM's http.proxyHost/http.proxyPort point them here (proxied requests
// are answered by path, whatever the host). https goes the same way: https.proxyHost/https.proxyPort
// lead to a tunnel into a TLS server with the same answers, whose self-signed certificate (made
// with the JDK's keytool) the JVM trusts through javax.net.ssl.trustStore.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import kotlin.math.cos
import kotlin.math.sqrt

class StandInServer(private val data: File = File("stubs/standin/data")) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tls: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tunnels = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** The scheme of each request answered, in order. */
    val schemes: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** While set, every request is answered 500. */
    @Volatile
    var failing = false

    val port: Int get() = server.address.port

    init {
        for (http in listOf(server, tls)) http.createContext("/") { exchange ->
            try {
                schemes.add(if (http === tls) "https" else "http")
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD) } }, PASSWORD)
        tls.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
    }

    /** Starts serving and points the JVM's HTTP and HTTPS proxy settings, and its trust store, here. */
    fun start(): StandInServer {
        server.start()
        tls.start()
        thread(isDaemon = true) {
            while (true) {
                val client = try { tunnels.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { tunnel(client) }
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", tunnels.localPort.toString())
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
        return this
    }

    fun stop() {
        server.stop(0)
        tls.stop(0)
        tunnels.close()
        for (name in listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort")) System.clearProperty(name)
    }

    /** A proxy's CONNECT: answers it, then passes the bytes both ways between the client and the TLS server. */
    private fun tunnel(client: Socket) {
        client.use {
            val input = client.getInputStream()
            var head = ""
            while (!head.endsWith("\r\n\r\n")) head += input.read().takeIf { it >= 0 }?.toChar() ?: return
            Socket("127.0.0.1", tls.address.port).use { target ->
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                thread(isDaemon = true) {
                    try { target.getInputStream().copyTo(client.getOutputStream()) } catch (e: IOException) { }
                    client.close()
                }
                try { input.copyTo(target.getOutputStream()) } catch (e: IOException) { }
            }
        }
    }

    companion object {
        private val PASSWORD = "standin".toCharArray()
        private val folder = java.nio.file.Files.createTempDirectory("standin-tls").toFile()

        /** A key and self-signed certificate for the app's host names, made once per JVM. */
        private val keyStore: File by lazy {
            val file = File(folder, "standin.p12")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val made = ProcessBuilder(keytool, "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12",
                "-storepass", String(PASSWORD), "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=www.rental.example", "-ext", "SAN=dns:www.rental.example,dns:rental-app.example")
                .redirectErrorStream(true).start()
            made.inputStream.readBytes()
            check(made.waitFor() == 0) { "keytool failed" }
            file
        }

        /** The certificate alone, as the trust store the JVM checks servers against. */
        private val trustStore: File by lazy {
            val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD) } }
            val trust = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            trust.setCertificateEntry("standin", keys.getCertificate("standin"))
            val file = File(folder, "trust.p12")
            file.outputStream().use { trust.store(it, PASSWORD) }
            file
        }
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
        // The nearest place in places.json answers however far away it lies, and the pois, roads,
        // roadinters and aois lists stay empty, whereas AMap's regeo describes the point itself
        // and fills those lists when asked for all extensions.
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
