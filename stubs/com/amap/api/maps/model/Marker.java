// Stand-in for the AMap 3D map SDK (its renderer is native and does nothing here): a marker on the map, at a point or pinned to screen
// pixels (then its point follows the camera). Nothing is drawn; an animation is only kept.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final Projection projection;
    private final MarkerOptions options;
    private Point pixels;
    private LatLng position;
    private float zIndex;
    private Animation animation;

    public Marker(Projection projection, MarkerOptions options, LatLng position) {
        this.projection = projection;
        this.options = options;
        this.position = position;
    }

    public LatLng getPosition() {
        return pixels != null ? projection.fromScreenLocation(pixels) : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
    }
}
