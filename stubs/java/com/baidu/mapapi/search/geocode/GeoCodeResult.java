// Stand-in for the Baidu map SDK's GeoCodeResult (not served by Maven Central): the result of a
// forward geocode (this stand-in does only reverse geocoding, so none is ever made).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    public GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
