package com.telmezo.data.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class UrlUtil {
    private static final Pattern NONLATIN = Pattern.compile("[^\\s\\w-]");
    private static final Pattern WHITESPACE = Pattern.compile("[\\s]+");
    private static final Pattern PATTERN = Pattern.compile(":(\\w+):");

    /**
     * Build an URL by replacing specific tokens inside the $url with their respective key-values
     * found in the $routeParams map.
     *
     * @param url The url string with tokens like :myToken:
     * @param routeParams A map containing the tokens (without ':') as keys and tokens values as values
     * @return The composed URL, or null if the url is null or invalid
     */
    public static String buildUrl(String url, Map<String, String> routeParams) {
        if(url == null) {
            return null;
        }

        // HttpUrl.parse returns null for relative or malformed URLs. With no route params, the
        // input string is returned as given.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if(httpUrl == null) {
            return null;
        }

        // Replace parameter in path and query string
        if(routeParams != null && routeParams.size() != 0) {
            HttpUrl.Builder builder = httpUrl.newBuilder();

            // Path parameters (':foobar:' replaced by the URL-encoded value) and query string parameters
            // (converted into a foo=bar querystring)

            String path = httpUrl.encodedPath();
            // Tokens are matched on the encoded path. For example "/shows/:show_id:" with
            // {show_id=5, limit=10} becomes "/shows/5?limit=10".
            Matcher matcher = PATTERN.matcher(path);

            while(matcher.find()) {
                try {
                    MatchResult result = matcher.toMatchResult();
                    String match = result.group(1);
                    // This mutates the caller's map. Removing used tokens is what leaves only
                    // query parameters behind.
                    String value = routeParams.remove(match);

                    if (value != null) {
                        path = path.substring(0, result.start()) + URLEncoder.encode(value, "UTF-8").replace("+", "%20") + path.substring(result.end());
                        // The rescan starts from the beginning of the edited path. URL-encoding
                        // turns ':' into %3A, so an inserted value cannot form a new token. A
                        // token with no value stays in the path.
                        matcher.reset(path);
                    }
                } catch (UnsupportedEncodingException error) {
                    // Will never happen
                }
            }

            // Remaining values are query string
            for (Map.Entry<String, String> entry : routeParams.entrySet()) {
                // These are appended to any query parameters already present in the URL.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            url = builder.encodedPath(path).build().toString();
        }

        return url;
    }
}
