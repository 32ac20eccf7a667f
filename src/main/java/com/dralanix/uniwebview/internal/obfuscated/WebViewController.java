/*
 * Contract for finishing, reporting errors, loading a URL and reporting load progress.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public interface WebViewController {
    void finish();

    void reportError(WebViewError webViewError);

    void loadUrl(String url);

    void setProgress(String url, int progress);
}
