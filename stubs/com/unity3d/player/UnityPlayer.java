package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine and the game are not here). It shows as
 * an empty view, makes its activity the current one, and takes the messages Java sends to the
 * game: each is printed and kept in {@link #messages} for the start command and the tests.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String message = gameObject + "." + method + " " + arg;
        System.out.println("Unity <- " + message);
        messages.add(message);
    }

    public android.view.View getView() {
        return this;
    }

    public void configurationChanged(Configuration configuration) {
    }
}
