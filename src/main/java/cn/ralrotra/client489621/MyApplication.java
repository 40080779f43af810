/*
 * Keeps the running Application in a static field so screens can reach it, and records every
 * activity that registers itself so exit() can close them all.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;

/**
 * Keeps the app's open activities so that exit() can finish them all.
 */
public class MyApplication extends Application
{
    private static MyApplication instance;
    private final LinkedList<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public static MyApplication getInstance()
    {
        return instance;
    }

    public void addActivity(Activity activity)
    {
        activities.add(activity);
    }

    public void exit()
    {
        // An activity registered twice is finished twice. The list is then emptied, so later
        // registrations start fresh.
        for (Activity activity : activities)
        {
            activity.finish();
        }
        activities.clear();
    }
}
