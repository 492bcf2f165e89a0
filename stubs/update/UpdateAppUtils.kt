// Stand-in for UpdateAppUtils (not served on Maven Central): update() asks with the title and
// content in UpdateAppActivity, downloads apkUrl to apkSavePath/apkSaveName with FileDownloader and
// installs it.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import extension.installApk
import model.UpdateConfig
import java.io.File

class UpdateAppUtils private constructor() {
    var apkUrl = ""
    var title = ""
    var content = ""
    var config = UpdateConfig()

    companion object {
        private val instance = UpdateAppUtils()

        fun getInstance(): UpdateAppUtils = instance
    }

    fun apkUrl(url: String) = apply { apkUrl = url }

    fun updateTitle(title: String) = apply { this.title = title }

    fun updateContent(content: String) = apply { this.content = content }

    fun updateConfig(config: UpdateConfig) = apply { this.config = config }

    fun update() {
        // The library is handed no context: it asks from the running application.
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        app.startActivity(Intent(app, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

class UpdateAppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val utils = UpdateAppUtils.getInstance()
        AlertDialog.Builder(this)
            .setTitle(utils.title)
            .setMessage(utils.content)
            .setCancelable(false)
            .setPositiveButton("更新") { _, _ -> download(utils) }
            .setNegativeButton("取消") { _, _ -> finish() }
            .show()
    }

    private fun download(utils: UpdateAppUtils) {
        val target = File(utils.config.apkSavePath, utils.config.apkSaveName)
        FileDownloader.setup(this)
        FileDownloader.getImpl().create(utils.apkUrl).setPath(target.absolutePath, false)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                // Download progress is never shown, and config.showNotification and notifyImgRes
                // are never read, so this stub posts no notification, unlike UpdateAppUtils, which
                // can show the download's progress in a notification.
                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                override fun warn(task: BaseDownloadTask) {}

                override fun completed(task: BaseDownloadTask) {
                    installApk(target.absolutePath)
                    finish()
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    finish()
                }
            }).start()
    }
}
