/*
 * Receives the app-version response for MainActivity, closes the loading indicator and compares
 * the server version with the installed version code. When the server version is higher, it
 * configures UpdateAppUtils with the path2 download URL and starts the update prompt. Otherwise it
 * toasts that the app is current, but only when isShow is set. Any exception, and any error passed
 * to onError, still ends with the loading indicator dismissed.
 */
package sc.com.househire.ui.activity

import model.UpdateConfig
import sc.com.househire.R
import sc.com.househire.api.CommObserver
import sc.com.househire.appupdate.AppInfoBean
import sc.com.househire.base.BaseServerBean
import update.UpdateAppUtils

class AppVersionObserver(private val activity: MainActivity, private val isShow: Boolean) :
    CommObserver<AppInfoBean>(activity) {
    override fun doSuccess(t: AppInfoBean) {
        try {
            activity.dismissLoading()
            if (t.data == null) {
                return
            }
            // Dots are stripped before parsing, so "1.2.3" becomes 123 and is compared with
            // getVersionCode(). Text that is still non-numeric throws and falls into the catch
            // block.
            if (activity.getVersionCode() < t.data.app_version.replace(".", "").toInt()) {
                //发现新版本，更新警告
                val update = t.data.path2

                val updateConfig = UpdateConfig()
                updateConfig.showNotification = true
                updateConfig.notifyImgRes = R.mipmap.ic_launcher
                updateConfig.apkSavePath = activity.externalCacheDir.absolutePath
                // Appending the current millisecond time gives each downloaded file its own name
                // in the external cache directory.
                updateConfig.apkSaveName = t.data.app_name + System.currentTimeMillis()
                activity.dismissLoading()
                UpdateAppUtils.getInstance()
                    .apkUrl(update)
                    .updateTitle("更新提示")
                    .updateContent("发现新版本\n是否确认更新？")
                    .updateConfig(updateConfig)
                    .update()
            } else {
                activity.dismissLoading()
                if (isShow)
                    activity.toast("当前是最新版本")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                activity.dismissLoading()
                activity.dismissLoading()
            } catch (e: Exception) {

            }
        }
    }

    override fun onError(error: BaseServerBean) {
        super.onError(error)
        try {
            activity.dismissLoading()
            activity.dismissLoading()
        } catch (e: Exception) {

        }

    }
}
