package com.tormeren.sdk.android;

/**
 * One key of a keyboard-mouse report: its id, whether it went down or up, and whether it is a
 * common key (false for the ids FDGamepad decodes from the report's bit masks).
 */
public class FDKMButton {

    private int keyId;
    private boolean pressed;
    private boolean comment;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }
}
