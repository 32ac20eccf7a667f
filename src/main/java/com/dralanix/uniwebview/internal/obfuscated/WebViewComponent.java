package com.dralanix.uniwebview.internal.obfuscated;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * One web view on screen: the view that holds it inside a FrameLayout, the animation that is moving
 * or showing it (null when none runs), and the callback that hears its events under its owner's
 * name.
 */
public class WebViewComponent {
    /** Names the component in every event it reports. */
    public interface Owner {
        String getName();
    }

    public final Owner owner;
    public final WebViewCallback callback;
    public final View containerView;
    public Animation runningAnimation;

    public WebViewComponent(Owner owner, WebViewCallback callback, View containerView) {
        this.owner = owner;
        this.callback = callback;
        this.containerView = containerView;
    }

    /** Places the container at (left, top) of its FrameLayout parent, width by height pixels. */
    public void setFrame(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = left;
        params.topMargin = top;
        containerView.setLayoutParams(params);
    }
}
