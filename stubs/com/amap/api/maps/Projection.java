// Stand-in for the AMap 3D map SDK (its renderer is native and does nothing here): maps the camera's view linearly between points and
// screen pixels (Web Mercator's scale at the camera's zoom, 256 pixels per world tile).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double pixelsPerDegree(CameraPosition camera) {
        return 256 * Math.pow(2, camera.zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = pixelsPerDegree(camera);
        double latScale = scale / Math.cos(Math.toRadians(camera.target.latitude));
        return new Point((int) Math.round(map.width / 2.0 + (latLng.longitude - camera.target.longitude) * scale),
                (int) Math.round(map.height / 2.0 - (latLng.latitude - camera.target.latitude) * latScale));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = pixelsPerDegree(camera);
        double latScale = scale / Math.cos(Math.toRadians(camera.target.latitude));
        return new LatLng(camera.target.latitude - (point.y - map.height / 2.0) / latScale,
                camera.target.longitude + (point.x - map.width / 2.0) / scale);
    }
}
