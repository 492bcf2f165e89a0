// Stand-in for the AMap 3D map SDK (its renderer is native and does nothing here): a marker's image.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
