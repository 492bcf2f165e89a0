// Stand-in for UpdateAppUtils' model.UpdateConfig (not served on Maven Central): where the APK is saved.
package model

class UpdateConfig {
    var showNotification = false
    var notifyImgRes = 0
    var apkSavePath = ""
    var apkSaveName = ""
}
