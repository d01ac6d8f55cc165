/*
 * Builds form bodies for JuHeWebAction requests.
 */
package com.gartavia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class JuHeWebParamsTools {

    /**
     * The params as a form body, k=v joined with &amp;, each value URL-encoded.
     */
    public static String paramEncode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, and keys go in unencoded. Example: a="x y"
            // and b="1&2" give a=x+y&b=1%262.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0)
                    body.append("&");
                body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
