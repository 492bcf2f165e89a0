/*
 * Acts as a no-argument factory function: each invoke() call builds a new AppUpdateModel.
 */
package sc.com.househire.ui.activity

import sc.com.househire.appupdate.AppUpdateModel

object AppUpdateModelProvider : () -> AppUpdateModel {
    override operator fun invoke() = AppUpdateModel()
}
