package com.dralanix.uniwebview.internal.obfuscated;

import java.util.HashMap;

/**
 * An error reported through WebViewCallback and WebViewController: a domain, a code and a message
 * as text, and extra details such as "failingURL" in userInfo (which may be null).
 */
public final class WebViewError {
    public final String domain;
    public final String code;
    public final String message;
    public final HashMap<String, String> userInfo;

    public WebViewError(String domain, String code, String message, HashMap<String, String> userInfo) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        this.userInfo = userInfo;
    }
}
