// Stand-in for the AMap 3D map SDK (its renderer is native and does nothing here): marker images from resources.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
