// Stand-in for the Baidu location SDK (not available): there is no positioning service here.
// The location it reports is the one set with setSimulatedLocation(lat, lng), or else the one in
// the system properties "location.lat" and "location.lng". After start() that location is
// delivered once to the registered listeners on the main looper, as the SDK does; with no
// location set nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

    private static Double simulatedLat;
    private static Double simulatedLng;

    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        final BDLocation location = currentLocation();
        if (location == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                ArrayList<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : copy) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    /** Sets the location that every client reports from now on. */
    public static synchronized void setSimulatedLocation(double lat, double lng) {
        simulatedLat = lat;
        simulatedLng = lng;
    }

    /** Clears the location set with setSimulatedLocation. */
    public static synchronized void clearSimulatedLocation() {
        simulatedLat = null;
        simulatedLng = null;
    }

    private static synchronized BDLocation currentLocation() {
        if (simulatedLat != null && simulatedLng != null) {
            return new BDLocation(simulatedLat, simulatedLng);
        }
        String lat = System.getProperty("location.lat");
        String lng = System.getProperty("location.lng");
        if (lat == null || lng == null) {
            return null;
        }
        return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}
