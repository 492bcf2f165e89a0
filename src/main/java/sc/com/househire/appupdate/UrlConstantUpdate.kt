/*
 * Holds the base URL that AppUpdateModel hands to RetrofitManager for version lookups.
 */
package sc.com.househire.appupdate

object UrlConstantUpdate {
    const val APP_UPDATE_BASE = "https://www.rental.example/app/api/"

}
