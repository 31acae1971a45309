/*
 * Static stack of open activities shared by the whole process. BaseInjectActivity.onCreate pushes
 * each activity. popActivity only removes the top entry and finishes nothing, while clear finishes
 * every stacked activity before emptying the stack.
 */
package com.alrozo.renthouse.constant;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：界面打开时压入，关闭前由调用方弹出
 */
public class ActivityManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    public static void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 移除栈顶界面，由调用方自己 finish
     */
    public static void popActivity() {
        // On an empty stack this does nothing, so Stack.pop never throws EmptyStackException here.
        if (!activityStack.isEmpty()) {
            activityStack.pop();
        }
    }

    public static boolean isLast() {
        // True only with exactly one entry; an empty stack gives false.
        return activityStack.size() == 1;
    }

    /**
     * 关闭并清空所有界面
     */
    public static void clear() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    public static boolean isEmpity() {
        return activityStack.isEmpty();
    }
}
