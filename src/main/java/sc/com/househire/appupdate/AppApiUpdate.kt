/*
 * Retrofit interface for one GET endpoint that returns the app's version info as an Observable.
 */
package sc.com.househire.appupdate

import io.reactivex.Observable
import retrofit2.http.GET

interface AppApiUpdate {

    @GET("noToken/property/getVersion")
    fun getAppVersionInfo(): Observable<AppInfoBean>
}
