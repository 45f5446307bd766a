package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The headers of an HTTP response (or of a request), by name. Header names are compared
 * without regard to case, as HTTP defines them; a name may carry several values.
 */
public class HttpHeaders extends TreeMap<String, List<String>> {

    /**
     * The value of the PelneNix-Release header that every request carries: this app's release.
     */
    public static final String PELNENIX_RELEASE_VALUE = ApplicationDelegate.getContext().getString(R.string.cc_release_version);

    public HttpHeaders() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * @return the first value of the header, or null if the header is absent
     */
    public String getFirst(String name) {
        List<String> values = get(name);
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }

    /**
     * Replaces the values of the header by the single given value.
     */
    public void set(String name, String value) {
        List<String> values = new ArrayList<>(1);
        values.add(value);
        put(name, values);
    }

    /**
     * Sets every header of the map, one value each.
     */
    public void setAll(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null) {
                set(header.getKey(), header.getValue());
            }
        }
    }
}
