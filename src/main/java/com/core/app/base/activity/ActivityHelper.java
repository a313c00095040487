package com.core.app.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application base: it hears every activity's lifecycle, and screens that start before the
 * lifecycle is hooked up may forward their own calls through getInstance().
 */
public abstract class ActivityHelper extends Application implements Application.ActivityLifecycleCallbacks {

    private static ActivityHelper instance;

    /**
     * The running application, or null before it has been created.
     */
    public static ActivityHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Shows the prompt to install a newer version of the app over the given screen.
     */
    protected abstract void showUpdateDialog(Activity activity);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
