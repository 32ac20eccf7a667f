/*
 * Keeps one shared list of activities so they can all be finished together. push adds an activity
 * only if it is not already in the list, and finishAll calls finish on every stored activity and
 * then empties the list.
 */
package com.ralvinex.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack2 {
    public static ActivityStack2 instance;
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityStack2() {
    }

    public static ActivityStack2 getInstance() {
        if (instance == null) {
            instance = new ActivityStack2();
        }
        return instance;
    }

    public void finishAll() {
        for (Activity act : activities) {
            act.finish();
        }
        activities.clear();
    }

    public void push(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }


}
