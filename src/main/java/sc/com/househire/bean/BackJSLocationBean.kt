package sc.com.househire.bean

/** The current location as the page's appbackJSgetLocation receives it (Gson JSON). */
class BackJSLocationBean {
    var code: Int = 0
    var msg: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String = ""
    var province: String = ""
    var area: String = ""
}
