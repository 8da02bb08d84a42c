// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served by Maven Central): the address
// found for a location.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    public ReverseGeoCodeResult(ERRORNO error, String address) {
        super(error);
        this.address = address;
    }

    /** The address text; null when nothing was found. */
    public String getAddress() {
        return address;
    }
}
