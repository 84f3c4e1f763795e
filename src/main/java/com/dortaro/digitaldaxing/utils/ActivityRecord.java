/*
 * Lazily created singleton that keeps activities in the order they were added, so the last one is
 * the newest still alive.
 */
package com.dortaro.digitaldaxing.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 记录当前打开的 Activity，由 BaseActivity 在创建和销毁时增删
 */
public class ActivityRecord {
    private LinkedList<Activity> activityList = new LinkedList<>();

    private ActivityRecord() {
    }

    /**
     * The holder class loads on the first getInstance, and the JVM runs its initialiser only once.
     */
    private static class InstanceHolder {
        private static final ActivityRecord instance = new ActivityRecord();
    }

    public static ActivityRecord getInstance() {
        return InstanceHolder.instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        // remove drops only the first equal entry.
        activityList.remove(activity);
    }

    /**
     * 最近打开且尚未销毁的 Activity，没有时返回 null
     */
    public Activity getCurrentActivity() {
        return activityList.peekLast();
    }
}
