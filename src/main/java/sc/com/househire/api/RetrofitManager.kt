/*
 * Builds Retrofit clients that share one OkHttpClient with 15-second connect and read timeouts,
 * Gson parsing and RxJava2 Observables.
 */
package sc.com.househire.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import sc.com.househire.appupdate.AppApiUpdate
import java.util.concurrent.TimeUnit

object RetrofitManager {
    const val BASE_URL = "http://rental-app.example/api/"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit requires baseUrl to end in '/' and throws otherwise.
     */
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Created once on first use; getAppApiService instead builds a new Retrofit on each call, for
     * a base URL other than BASE_URL.
     */
    val service: ApiService by lazy { retrofit(BASE_URL).create(ApiService::class.java) }

    fun getAppApiService(baseUrl: String): AppApiUpdate = retrofit(baseUrl).create(AppApiUpdate::class.java)
}
