package com.tormeren.sdk.android;

import java.util.List;

/** The keyboard-mouse keys that went down or up since the previous report. */
public interface FDEventKM_KeyListener {
    void keyBoardMouseEventHandler(List<FDKMButton> buttons);
}
