// Stand-in for the AMap location SDK (a device: here a plain client over Android's LocationManager): GPS fixes (network
// fixes in Battery_Saving mode) every interval, or once; with needAddress, the address comes from
// AMap's reverse geocoding (the search SDK); without a network the fix comes with an empty address.
// Error 12: no location permission.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) stopLocation();
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        // Hight_Accuracy and Device_Sensors both come down to GPS alone here, whereas AMap's
        // Hight_Accuracy mode mixes network and GPS fixes.
        String provider = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            manager.requestLocationUpdates(provider, option.getInterval(), 0f, fixes, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            post(AMapLocation.error(12, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        if (started) manager.removeUpdates(fixes);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (!option.isNeedAddress()) {
            post(location);
            return;
        }
        new Thread(() -> {
            try {
                RegeocodeAddress address = new GeocodeSearch(context).getFromLocation(new RegeocodeQuery(
                        new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200f, GeocodeSearch.AMAP));
                if (address != null) {
                    location.setAddress(address.getProvince(), address.getCity(), address.getDistrict(), address.getCityCode());
                }
            } catch (Exception e) {
                // no address without the network: the fix goes on without it
            }
            post(location);
        }).start();
    }

    private void post(AMapLocation location) {
        main.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }
}
