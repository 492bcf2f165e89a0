/*
 * Turns OkHttpDownUtil callbacks into UI feedback for an APK download: a failure toasts and closes
 * the dialog, progress moves the bar, and completion installs saveFile.
 */
package sc.com.househire.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import extension.installApk
import java.io.File
import okhttp3.Call
import okhttp3.Response
import sc.com.househire.util.HttpDownListener

class DownloadProgressListener(
    val activity: MainActivity,
    val dialog: AlertDialog,
    val context: Context,
    val saveFile: File,
    val pb: ProgressBar
): HttpDownListener{
    override fun onFailure(call: Call?, e: Exception?) {
        // The work is wrapped in runOnUiThread because it shows a toast and dismisses a dialog.
        activity.runOnUiThread { try {
            activity.toast("下载失败")
            dialog.dismiss()
        }catch (e:Exception){}}
    }

    override fun onResponse(call: Call?, response: Response?, mTotalLength: Long, mAlreadyDownLength: Long) {
        try {
            // Completion means downloaded >= total, so a total length of 0 goes straight to
            // installation.
            if(mAlreadyDownLength>=mTotalLength){
                //下载完毕
                context.installApk(saveFile.absolutePath)
            }else{
                // Adding 0.0 forces floating-point division. For example, 512 of 2048 bytes gives
                // 0.25 * 100 = 25.
                pb.progress = ((mAlreadyDownLength+0.0)/mTotalLength*100).toInt()
            }
        }catch (e:Exception){}

    }
}
