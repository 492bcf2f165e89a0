/*
 * Request source for the main screen's data. Each method takes an Observable from
 * RetrofitManager.service, passing the order id where needed, and composes the shared ioToMain
 * transformer before returning it to the caller to subscribe.
 */
package sc.com.househire.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable
import sc.com.househire.api.RetrofitManager
import sc.com.househire.bean.AdsShowBean
import sc.com.househire.bean.StrBean

class MainModel {

    fun requestAds(): Observable<AdsShowBean> {
        return RetrofitManager.service.requestAds()
                .compose(SchedulerUtils.ioToMain())
    }

    fun reqOrder(orderId:String):Observable<StrBean> {
        return RetrofitManager.service.reqOrder(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

}
