// Stand-in for the AMap location SDK (a device: here a plain client over Android's LocationManager): where fixes go.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
