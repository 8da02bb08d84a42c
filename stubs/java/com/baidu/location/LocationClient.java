// Stand-in for the Baidu location SDK's LocationClient (not served by Maven Central): hands on to
// android.location.LocationManager (network provider, plus GPS when the option opens it) and
// reports the newest known fix to its listeners on the main thread every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Newest fix delivered by location updates since start. */
    private Location latest;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = newer(latest, location);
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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts updates; the first report follows on the main thread at once. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        long span = Math.max(option.getScanSpan(), 1000);
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, span, 0f, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider missing or no permission: last known fixes may still be read
            }
        }
        handler.post(tick);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(tick);
        try {
            manager.removeUpdates(updates);
        } catch (RuntimeException e) {
            // nothing was registered
        }
    }

    private List<String> providers() {
        List<String> names = new ArrayList<String>();
        if (manager == null) {
            return names;
        }
        List<String> all = manager.getAllProviders();
        if (option.isOpenGps() && all.contains(LocationManager.GPS_PROVIDER)) {
            names.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            names.add(LocationManager.NETWORK_PROVIDER);
        }
        return names;
    }

    /** Tells every listener the newest fix known, or null when there is none. */
    private void report() {
        Location best = latest;
        if (manager != null) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER}) {
                try {
                    best = newer(best, manager.getLastKnownLocation(provider));
                } catch (RuntimeException e) {
                    // provider missing or no permission
                }
            }
        }
        BDLocation fix = null;
        if (best != null) {
            fix = new BDLocation();
            fix.setLatitude(best.getLatitude());
            fix.setLongitude(best.getLongitude());
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(fix);
        }
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.getTime() >= a.getTime() ? b : a;
    }
}
