/*
 * Version details parsed by Gson; each field stays null when absent.
 */
package sc.com.househire.appupdate

class AppVersionBean {
    var versionCode: Int? = null
    var apk: String? = null
    var versionDesc: String? = null
}
