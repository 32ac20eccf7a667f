/*
 * Waits for a move-or-resize animation on a WebViewComponent to end, then snaps the component to
 * the stored target frame and reports AnimateToFinished with the caller's callback name. The start
 * and repeat callbacks do nothing.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class AnimateToListener implements Animation.AnimationListener {
    public final String callbackName;
    public final WebViewComponent host;
    public final int left;
    public final int height;
    public final int top;
    public final int width;

    /**
     * The arguments arrive as left, top, width, height, which is the same order later passed to
     * setFrame.
     */
    public AnimateToListener(
            WebViewComponent webViewComponent,
            int left,
            int top,
            int width,
            int height,
            String callbackName
    ) {
        this.host = webViewComponent;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.callbackName = callbackName;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        WebViewComponent webViewComponent = this.host;
        // Clears the host's running animation first, then applies the frame, then reports the
        // event, so the host no longer holds this animation when listeners hear of it.
        webViewComponent.runningAnimation = null;
        webViewComponent.setFrame(this.left, this.top, this.width, this.height);
        webViewComponent.callback.onEvent(webViewComponent.owner.getName(), WebViewEventType.AnimateToFinished, this.callbackName);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
