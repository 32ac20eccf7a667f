/*
 * Robolectric tests of a WebViewComponent's animation listeners: each test drives an
 * AlphaAnimation by hand to its end, then checks the container's final frame or visibility, that
 * the running animation is cleared, and the finish event sent through the callback, which records
 * it as "name type message".
 */
package com.dralanix.uniwebview.internal.obfuscated;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewAnimationTest {
    private final List<String> events = new ArrayList<>();
    private final View container = new View(RuntimeEnvironment.getApplication());
    /**
     * The supplier gives the name that starts each recorded event; only the string-message
     * overload records anything.
     */
    private final WebViewComponent component = new WebViewComponent(() -> "web1", new WebViewCallback() {
        @Override
        public void onEvent(String name, WebViewEventType type, WebViewError error) {
        }

        @Override
        public void onEvent(String name, WebViewEventType type, String message) {
            events.add(name + " " + type + " " + message);
        }
    }, container);

    /** Plays a 100 ms animation with the listener to its end, as the view's drawing would. */
    private void play(Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(100);
        animation.setAnimationListener(listener);
        component.runningAnimation = animation;
        // The call at 1000 ms sets the start time and fires onAnimationStart; at 1200 ms the 100
        // ms duration is over, so the animation ends and onAnimationEnd runs.
        animation.getTransformation(1000, new Transformation());
        animation.getTransformation(1200, new Transformation());
    }

    @Test
    public void animateToEndSetsTheFrameAndReportsIt() {
        // Gives the container a FrameLayout parent so its layout params can be read as
        // FrameLayout.LayoutParams below.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(container);
        play(new AnimateToListener(component, 10, 20, 300, 400, "moved"));

        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 400), List.of(frame.leftMargin, frame.topMargin, frame.width, frame.height));
        assertEquals(null, component.runningAnimation);
        assertEquals(List.of("web1 AnimateToFinished moved"), events);
    }

    @Test
    public void hideTransitionHidesTheViewAndShowLeavesItVisible() {
        play(new TransitionListener(component, true, "shown"));
        assertEquals(View.VISIBLE, container.getVisibility());
        play(new TransitionListener(component, false, "hidden"));
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(List.of("web1 ShowTransitionFinished shown", "web1 HideTransitionFinished hidden"), events);
    }
}
