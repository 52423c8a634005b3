// Stand-in for the Baidu map SDK: only the members this app calls, not the real SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Shows the view of its descriptor at its position, lifted by the offset. */
public class InfoWindow {
    final BitmapDescriptor bitmapDescriptor;
    final OnInfoWindowClickListener listener;
    final LatLng position;
    final int yOffset;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.listener = listener;
        this.position = position;
        this.yOffset = yOffset;
    }
}
