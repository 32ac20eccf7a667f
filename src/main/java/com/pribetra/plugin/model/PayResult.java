/*
 * Mutable outcome of a payment call, holding a success flag, message, status code, an arbitrary
 * result object, a caught exception, order and trade numbers, and an optional map of extra values.
 * Callers fill it through setters and read it back through getters; the extras map is built only
 * when the first extra is stored.
 */
package com.pribetra.plugin.model;

import java.util.HashMap;
import java.util.Map;

public class PayResult {

    /**
     * A new result counts as failed until setSuccess(true) or the two-argument constructor says
     * otherwise.
     */
    private boolean success = false;
    private String message;
    private int statusCode;
    private Object result;
    /**
     * Raw, untyped map that stays null until putExtra first runs, which is why getExtra checks for
     * null.
     */
    private Map extras;
    private Exception exception;

    private String orderNo;
    private String tradeNo;

    public PayResult() {

    }

    public PayResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Storing under an existing key replaces the earlier value.
     */
    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap();
        }
        extras.put(key, value);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return message;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    /**
     * Returns null both when no extras were ever stored and when the key is absent or was stored
     * with a null value, so callers cannot tell these cases apart.
     */
    public Object getExtra(String key) {
        if (extras != null) {
            return extras.get(key);
        }
        return null;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public Exception getException() {
        return exception;
    }

    public Object getResult() {
        return result;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
