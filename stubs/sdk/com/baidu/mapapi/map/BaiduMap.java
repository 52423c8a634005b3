// Stand-in for the Baidu map SDK: only the members this app calls, not the real SDK.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * Markers and the info window are plain views on the MapView, placed by their offset from the map's
 * centre at its zoom; a click on the MapView itself is a map click.
 */
public class BaiduMap {
    private final MapView mapView;
    private final ArrayList<View> markerViews = new ArrayList<>();
    private View infoWindowView;
    private float maxZoom = 21, minZoom = 4;
    private MapStatus mapStatus;
    private MyLocationData locationData;
    private OnMarkerClickListener markerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    /**
     * Both location-layer settings are ignored here; the SDK draws a location marker from them.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        // Passes the map centre, or null before any status, rather than the tapped point as the
        // SDK does. onMapPoiClick is never called.
        mapView.setOnClickListener(v -> listener.onMapClick(mapStatus == null ? null : mapStatus.target));
    }

    /** Applied at once; the zoom is kept within the max and min levels. A null update is ignored. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = new MapStatus(update.mapStatus.target, Math.max(minZoom, Math.min(maxZoom, update.mapStatus.zoom)));
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The marker's view carries the marker as its tag. */
    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options.position, options.zIndex);
        ImageView view = new ImageView(mapView.getContext());
        if (options.icon != null) {
            view.setImageResource(options.icon.resourceId);
        }
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        markerViews.add(view);
        mapView.addView(view, place(options.position, 0));
        return marker;
    }

    public void showInfoWindow(final InfoWindow infoWindow) {
        hideInfoWindow();
        infoWindowView = infoWindow.bitmapDescriptor.view;
        if (infoWindow.listener != null) {
            infoWindowView.setOnClickListener(v -> infoWindow.listener.onInfoWindowClick());
        }
        mapView.addView(infoWindowView, place(infoWindow.position, infoWindow.yOffset));
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    public void clear() {
        for (View view : markerViews) {
            mapView.removeView(view);
        }
        markerViews.clear();
        hideInfoWindow();
    }

    /** Centred on the map, moved by the point's Mercator offset from the map's centre (256 px tiles). */
    private FrameLayout.LayoutParams place(LatLng point, int yOffset) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (mapStatus != null && point != null) {
            double pixelsPerDegree = 256 * Math.pow(2, mapStatus.zoom) / 360;
            params.leftMargin = (int) ((point.longitude - mapStatus.target.longitude) * pixelsPerDegree);
            params.topMargin = (int) ((mapStatus.target.latitude - point.latitude) * pixelsPerDegree / Math.cos(Math.toRadians(point.latitude))) + yOffset;
        }
        return params;
    }
}
