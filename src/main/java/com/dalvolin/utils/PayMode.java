package com.dalvolin.utils;

/**
 * A two-valued payment mode, either FULL or NONE.
 */
public enum PayMode {
    FULL,
    NONE
}
