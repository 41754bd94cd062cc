/*
 * Shared constant values, plus a rewrite that lets a system property send backend URLs to another
 * server.
 */
package com.obreza.youyuan.utility;

public final class AppConstants {

    /** The server setting: a base such as http://127.0.0.1:8080 that replaces every backend host. */
    public static final String SERVER_SETTING = "youyuan.server";

    /**
     * Computed once, when the class loads, so the property must be set before then to take effect.
     */
    public static final String SERVER_BASE_URL = toServer("http://server.example");

    // Full Weibo image URLs
    public static final String WEIBO_IMAGE_TYPE = "weibo";

    // Paths that the backend serves
    public static final String SERVER_IMAGE_TYPE = "server";

    private AppConstants() {}

    /** The URL with its scheme and host replaced by the server setting, when it is set. */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
