/*
 * Retrofit declarations of the app's endpoints, each answering as an RxJava Observable of the
 * Gson-parsed bean; the order check sends orderId as a query parameter.
 */
package sc.com.househire.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import sc.com.househire.bean.AdsShowBean
import sc.com.househire.bean.StrBean

/** The app's own API, relative to RetrofitManager.BASE_URL. */
interface ApiService {
    @GET("noToken/ads/getAds")
    fun requestAds(): Observable<AdsShowBean>

    @GET("order/getOrderStatus")
    fun reqOrder(@Query("orderId") orderId: String): Observable<StrBean>
}
