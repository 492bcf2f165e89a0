// Stand-in for the AMap 3D map SDK (its renderer is native and does nothing here): where the my-location layer gets fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
