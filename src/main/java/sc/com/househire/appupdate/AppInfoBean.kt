package sc.com.househire.appupdate

import sc.com.househire.base.BaseResponse

/** The version answer: data describes the newest app, bodyJSON its version code and APK. */
class AppInfoBean : BaseResponse<AppVersionBean>() {
    val data: Data? = null

    class Data(val app_version: String, val path2: String, val app_name: String)
}
