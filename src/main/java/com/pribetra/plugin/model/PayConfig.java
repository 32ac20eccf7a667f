/*
 * Mutable settings holder for a payment plugin, carrying a token, a timeout, a retry count, an
 * enabled flag and a free-text message. The no-argument constructor leaves timeout at 10,
 * retryCount at 0 and enabled false, while the three-argument constructor sets token, timeout and
 * retryCount.
 */
package com.pribetra.plugin.model;

public class PayConfig {

    private String token;
    /**
     * The three-argument constructor and setTimeout store any int as given, so zero or negative
     * values are kept unchanged.
     */
    private int timeout = 10;
    private int retryCount;
    private boolean enabled;
    private String message;

    public PayConfig() {

    }

    public PayConfig(String token, int timeout, int retryCount) {
        this.token = token;
        this.timeout = timeout;
        this.retryCount = retryCount;
    }

    public String getToken() {
        return token;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getMessage() {
        return message;
    }

}
