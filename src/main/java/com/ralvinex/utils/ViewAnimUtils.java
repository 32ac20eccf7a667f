/*
 * Runs a 3D flip on a view using a Rotate3dAnimation about the view's center. The animation keeps
 * its end state after finishing and accelerates through the turn.
 */
package com.ralvinex.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class ViewAnimUtils {
    /**
     * 说明：3D翻转动画
     */
    public static void startFlipAnimation(View view, float fromDegrees, float toDegrees, Animation.AnimationListener animationListener, long duration) {
        // 计算中心点
        final float centerX = view.getWidth() / 2.0f;
        // The center comes from the view's current size, so a view that has not been laid out yet
        // has width and height 0 and passes 0,0 as the center.
        final float centerY = view.getHeight() / 2.0f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(animationListener);
        view.startAnimation(rotation);
    }
}
