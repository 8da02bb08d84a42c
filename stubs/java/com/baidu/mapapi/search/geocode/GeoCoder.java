// Stand-in for the Baidu map SDK's GeoCoder (not served by Maven Central): reverse geocodes with
// android.location.Geocoder on a background thread and hands the result to the listener on the
// main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GeoCoder {
    /** One daemon thread shared by all GeoCoders: lookups block. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GeoCoder");
            t.setDaemon(true);
            return t;
        }
    });

    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
        geocoder = new Geocoder(SDKInitializer.getContext());
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts a lookup of option's location; false when there is no location to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng at = option == null ? null : option.getLocation();
        if (at == null) {
            return false;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final String address = lookUp(at);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (address == null) {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
                                    SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
                        } else {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
                                    SearchResult.ERRORNO.NO_ERROR, address));
                        }
                    }
                });
            }
        });
        return true;
    }

    /** The first address line for the location, or null when none is found. */
    private String lookUp(LatLng at) {
        try {
            List<Address> found = geocoder.getFromLocation(at.latitude, at.longitude, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null
                    && a.getAddressLine(0).length() > 0) {
                return a.getAddressLine(0);
            }
            StringBuilder sb = new StringBuilder();
            String[] parts = {a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                    a.getThoroughfare(), a.getFeatureName()};
            for (String part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
            return sb.length() == 0 ? null : sb.toString();
        } catch (Exception e) {
            // no geocoder service, network failure or bad coordinates: nothing found
            return null;
        }
    }
}
