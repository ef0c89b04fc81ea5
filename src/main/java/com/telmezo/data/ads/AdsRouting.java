/*
 * Maps the ads route names to paths under a base URL and appends the parameters with
 * UrlUtil.buildUrl.
 */
package com.telmezo.data.ads;

import com.telmezo.data.http.HttpRouting;
import com.telmezo.data.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Routing of Telmezo Ads APIs
 *
 */

public class AdsRouting implements HttpRouting {

    private static final Map<String, String> ROUTES = new HashMap<>();
    static {
        ROUTES.put("config", "/v2/config");
        ROUTES.put("audio_ad", "/v2/ads/listen");
    }

    private final String _baseUrl;

    public AdsRouting(String baseUrl) {
        _baseUrl = baseUrl;
    }

    @Override
    public String route(String name, Map<String, String> params) {
        // Unknown names return null. For example, "config" with params p becomes baseUrl +
        // "/v2/config" with p added.
        if (! ROUTES.containsKey(name)) {
            return null;
        }

        return UrlUtil.buildUrl(_baseUrl + ROUTES.get(name), params);
    }
}
