/*
 * Keeps one process-wide list of activities so they can be closed together: callers add each
 * activity, and clear finishes every listed one and then empties the list.
 */
package com.seltano.mobileid.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTask {
    public static ActivityTask INSTANCE = new ActivityTask();

    private final List<Activity> mList = new ArrayList<>();

    private ActivityTask() {
    }

    //增加
    public void add(Activity activity) {
        mList.add(activity);
    }

    //清空
    public void clear() {
        for (Activity activity : mList) {
            activity.finish();
        }
        mList.clear();
    }

}
