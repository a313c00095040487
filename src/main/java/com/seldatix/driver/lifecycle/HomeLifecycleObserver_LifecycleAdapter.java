/*
 * Routes lifecycle events to HomeLifecycleObserver for ON_CREATE, ON_PAUSE, ON_RESUME and
 * ON_DESTROY and ignores every other event. When a MethodCallsLogger is passed in, each handler
 * runs only if approveCall approves its name; with no logger, every matching handler runs.
 */
package com.seldatix.driver.lifecycle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class HomeLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final HomeLifecycleObserver observer;

    HomeLifecycleObserver_LifecycleAdapter(HomeLifecycleObserver receiver) {
        this.observer = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger validator) {
        boolean hasLogger = validator != null;
        // The observer has no ON_ANY handler, so a call made for the any-event pass does nothing.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_CREATE) {
            // With no logger the call always goes ahead; otherwise the logger decides.
            if (!hasLogger || validator.approveCall("onCreated", 1)) {
                observer.onCreated();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || validator.approveCall("onPaused", 1)) {
                observer.onPaused();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || validator.approveCall("onResumed", 1)) {
                observer.onResumed();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || validator.approveCall("onDestroyed", 1)) {
                observer.onDestroyed();
            }
            return;
        }
    }
}
