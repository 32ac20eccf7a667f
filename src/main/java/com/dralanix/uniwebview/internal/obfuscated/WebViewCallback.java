/*
 * Receives host events whose payload is either a WebViewError or a plain string.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public interface WebViewCallback {
    void onEvent(String name, WebViewEventType webViewEventType, WebViewError webViewError);

    void onEvent(String name, WebViewEventType webViewEventType, String message);
}
