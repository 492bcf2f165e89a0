/*
 * Fetches app version info through a Retrofit service built on the update base URL rather than the
 * default service. It then applies the shared ioToMain scheduler transformer.
 */
package sc.com.househire.appupdate

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable
import sc.com.househire.api.RetrofitManager

class AppUpdateModel {

    fun getAppVersionInfo(): Observable<AppInfoBean> {
        return RetrofitManager.getAppApiService(UrlConstantUpdate.APP_UPDATE_BASE).getAppVersionInfo()
                .compose(SchedulerUtils.ioToMain())
    }

}
