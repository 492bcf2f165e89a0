/*
 * Drives the H5 package update dialog from FileDownloader callbacks. Progress updates a bar and a
 * percentage label, while warn, error and paused cancel the dialog. On completion the downloaded
 * file replaces h5.zip in the external h5zip directory, then the app restarts and the activity
 * finishes. Error and pause also notify the page by calling appbackJSupdateH5(-200).
 */
package sc.com.househire.ui.activity

import android.app.AlertDialog
import android.util.Log
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import java.io.File
import sc.com.househire.R
import sc.com.househire.util.CommonUtils

class H5DownloadListenerWebView(val dialog:AlertDialog, val activity: MainActivity3X5WebView, val progressBar: ProgressBar, val tvNum: TextView):
    FileDownloadListener() {
    override fun warn(task: BaseDownloadTask?) {
        Log.i("lmj","warn")
        try {
            dialog.cancel()
        }catch (e:Exception){}
    }

    override fun completed(task: BaseDownloadTask?) {
        activity.toast("更新完成")
        try {
            // An existing h5.zip is deleted first so the rename below can take its name.
            val zipFile= File(activity.getExternalFilesDir("h5zip").absolutePath+ File.separator+"h5.zip")
            if (zipFile.exists()) {
                zipFile.delete()
            }
            File(task!!.targetFilePath).renameTo(File(zipFile.absolutePath))
            dialog.cancel()
            CommonUtils.restartApp(activity)
        }catch (e:Exception){}
        // This step has its own try, so the activity still finishes when the replace or restart
        // throws, for example when task is null.
        try {
            activity.finish()
        }catch (e:Exception){}
    }

    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        Log.i("lmj","pending")
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {
        // 下载出现错误
        Log.i("lmj",e.toString())
        try {
            dialog.cancel()
        }catch (e:Exception){}
        try {
            //调取js方法
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)")
            }
        }catch (e:Exception){}
    }


    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        // Multiplying by 100f makes the math float, so large byte counts cannot overflow Int. For
        // example, 3,000,000 of 12,000,000 gives 25. When totalBytes is 0 the result is NaN or
        // Infinity, and toInt turns these into 0 or Int.MAX_VALUE.
        var progress=soFarBytes*100f/totalBytes
        Log.i("lmj","$progress,$soFarBytes/$totalBytes")
        val pro=progress.toInt()
        try {
            progressBar.progress = pro
            tvNum.text="$pro%"
        }catch (e:Exception){}
    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        try {
            //调取js方法
            activity.findViewById<WebView>(R.id.webView).post {
                activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSupdateH5(-200)")
            }
        }catch (e:Exception){}
        Log.i("lmj","paused")
        try {
            dialog.cancel()
        }catch (e:Exception){}
    }



}
