/*
 * Grants geolocation to every origin that asks by invoking the callback with allow true and retain
 * false, so the grant is not remembered.
 */
package sc.com.househire.ui.activity

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.sdk.WebChromeClient

class GeolocationWebChromeClient : WebChromeClient() {
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback
    ) {
        callback.invoke(origin, true, false)
        return
    }
}
