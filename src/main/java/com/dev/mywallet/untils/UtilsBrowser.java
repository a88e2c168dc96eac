package com.dev.mywallet.untils;

import android.net.Uri;

public class UtilsBrowser {

    /**
     * true when both URLs name the same host (case-insensitive); false when either has no host.
     */
    public static boolean isSameDomain(String baseUrl, String clickedUrl) {
        if (baseUrl == null || clickedUrl == null) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        String clickedHost = Uri.parse(clickedUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(clickedHost);
    }
}
