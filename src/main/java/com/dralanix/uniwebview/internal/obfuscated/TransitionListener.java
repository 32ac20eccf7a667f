/*
 * Finishes a show or hide transition on a WebViewComponent. When the animation ends, it clears the
 * host's running animation and reports the matching finished event with the caller's callback
 * name. The start and repeat callbacks do nothing.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

public final class TransitionListener implements Animation.AnimationListener {
    public final String callbackName;
    public final WebViewComponent host;
    /**
     * True for a show transition and false for a hide; it chooses both the event type and whether
     * the container gets hidden.
     */
    public final boolean isShowing;

    public TransitionListener(
            WebViewComponent webViewComponent, boolean isShowing, String callbackName) {
        this.host = webViewComponent;
        this.isShowing = isShowing;
        this.callbackName = callbackName;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        WebViewComponent webViewComponent = this.host;
        webViewComponent.runningAnimation = null;
        if (this.isShowing) {
            webViewComponent.callback.onEvent(webViewComponent.owner.getName(), WebViewEventType.ShowTransitionFinished, this.callbackName);
            return;
        }
        // The hide path sets the container INVISIBLE before reporting, so listeners see it already
        // hidden; INVISIBLE still keeps its layout space.
        webViewComponent.containerView.setVisibility(View.INVISIBLE);
        webViewComponent.callback.onEvent(webViewComponent.owner.getName(), WebViewEventType.HideTransitionFinished, this.callbackName);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }
}
