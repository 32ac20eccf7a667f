/*
 * Holds the WeChat app id that BaseWXEntryActivity registers with.
 */
package com.solmera.gundam;

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
