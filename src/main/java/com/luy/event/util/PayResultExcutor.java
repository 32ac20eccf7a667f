package com.luy.event.util;

/**
 * The type of XYPaySDK.mPayExcutor, which XYPaySDK.init creates.
 */
public class PayResultExcutor {
}
