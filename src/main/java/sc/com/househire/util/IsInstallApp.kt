/*
 * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
 * unknown name, which becomes false.
 */
package sc.com.househire.util

import android.content.Context
import android.content.pm.PackageManager

object IsInstallApp {
    fun isInstallApp(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
