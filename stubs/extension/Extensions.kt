// Stand-in for UpdateAppUtils' extension.installApk (not served on Maven Central): hands an APK to
// the package installer through the app's FileProvider (authority: the package + ".fileprovider").
package extension

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

fun Context.installApk(path: String) {
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
