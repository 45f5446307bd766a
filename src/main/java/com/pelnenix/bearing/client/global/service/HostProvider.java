package com.pelnenix.bearing.client.global.service;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Base class for different types of host providers.
 *
 */
public abstract class HostProvider {

    protected HashMap<String, String> urlMap;

    protected HostProvider() {
        urlMap = new HashMap<>();
    }

    /**
     * Returns URL for a given url template.
     *
     * @param endpointTemplateUrl endpoint url, which could be either relative or with
     *                            a template
     * @return the url with its host template replaced, or the given url if it has no known template
     */
    public String substituteHost(String endpointTemplateUrl) {
        int start;
        int end;
        String key;
        String value;

        if(!TextUtils.isEmpty(endpointTemplateUrl) && !urlMap.isEmpty()) {
            start = endpointTemplateUrl.indexOf("<");
            end = endpointTemplateUrl.lastIndexOf(">");
            if (start != -1 && end > -1 && end > start) {
                key = endpointTemplateUrl.substring(start, end + 1);
                value = urlMap.get(key);

                if (!TextUtils.isEmpty(value)) {
                    endpointTemplateUrl = endpointTemplateUrl.replace(key, value);
                }
            }
        }
        return endpointTemplateUrl;
    }

    /**
     * Helper method to return value for a given endpoint url key.
     *
     * @param keyTemplateEndpoint template endpoint url key
     * @return clean given key if json key, otherwise return itself
     */
    protected String getJsonKey(String keyTemplateEndpoint) {
        if (TextUtils.isEmpty(keyTemplateEndpoint)) {
            return keyTemplateEndpoint;
        }
        return keyTemplateEndpoint.replaceAll("[<>]", "");
    }

}
