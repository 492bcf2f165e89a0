package sc.com.househire.bean

/** The place chosen on the map, as the page's appBackJsgetOnelocationAddr receives it (Gson JSON). */
class BackJSOneLocationAddrBean {
    var code: Int = 0
    var msg: String = ""
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var addr: String? = null
    var name: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0
}
