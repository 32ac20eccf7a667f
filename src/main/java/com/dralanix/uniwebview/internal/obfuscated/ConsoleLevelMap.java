/*
 * Holds a lookup from each ConsoleMessage.MessageLevel ordinal to a small int, built once when the
 * class is initialized.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLevelMap {
    public static final int[] CASE_BY_LEVEL;

    // Maps each console message level's ordinal to a switch case index.
    static {
        // Sized to the level count so any ordinal is a valid index; a level not assigned below
        // reads as 0.
        int[] levels = new int[ConsoleMessage.MessageLevel.values().length];
        levels[ConsoleMessage.MessageLevel.DEBUG.ordinal()] = 1;
        levels[ConsoleMessage.MessageLevel.LOG.ordinal()] = 2;
        levels[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 3;
        levels[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 4;
        levels[ConsoleMessage.MessageLevel.TIP.ordinal()] = 5;
        CASE_BY_LEVEL = levels;
    }
}
