/*
 * Starts an APK download when clicked. It swaps the dialog's bottom area from llBottom1 to
 * llBottom2, then hands downloadPath and saveFile to OkHttpDownUtil. A DownloadProgressListener
 * moves pb and installs the file once it is complete.
 */
package sc.com.househire.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import java.io.File
import sc.com.househire.util.OkHttpDownUtil

class DownloadClickListener(
    val llBottom1: View,
    val llBottom2: View,
    val downloadPath: String,
    val saveFile: File,
    val activity: MainActivity,
    val dialog: AlertDialog,
    val context: Context,
    val pb: ProgressBar
): View.OnClickListener {
    override fun onClick(v: View?) {
        //下载文件
        llBottom1.visibility=View.GONE
        llBottom2.visibility=View.VISIBLE
        OkHttpDownUtil().getDownRequest(
            downloadPath, saveFile,
            //下载监听
            DownloadProgressListener(activity, dialog, context, saveFile, pb)
        )
    }
}
