// Stand-in for the Baidu location SDK: only the members this app calls, not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;

/** Fixes come from Android's GPS provider. */
public class LocationClient {
    private final LocationManager locationManager;
    private final ArrayList<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener gpsListener = this::deliver;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Hands over the last known fix, then each update, until stop(). */
    public void start() {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            deliver(last);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
    }

    private void deliver(Location location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(new BDLocation(location));
        }
    }
}
