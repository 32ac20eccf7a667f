/*
 * Builds a WebViewError with an empty domain, the error code as decimal text, a message that is
 * never null, and a failingURL entry only when url is non-null.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import java.util.HashMap;

public final class WebErrorFactory {
    public static WebViewError createError(String url, int errorCode, String errorMessage) {
        String domain = "";
        String code = String.valueOf(errorCode);
        if (errorMessage == null) {
            errorMessage = "";
        }
        // userInfo stays null rather than an empty map when url is null; for example
        // createError(null, -2, null) gives code "-2" and message "".
        HashMap<String, String> userInfo = null;
        if (url != null) {
            userInfo = new HashMap<>();
            userInfo.put("failingURL", url);
        }
        return new WebViewError(domain, code, errorMessage, userInfo);
    }
}
