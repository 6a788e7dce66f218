/*
 * Percent-encodes text as UTF-8 through URLEncoder, then undoes its '+' for spaces and its escapes
 * of ':' and '/'; for example "a b/c" gives "a%20b/c".
 */
package com.synolix.xciptv.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    /**
     * Percent-encodes text for a URL, leaving ':' and '/' so that a server URL stays usable.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%3A", ":").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
