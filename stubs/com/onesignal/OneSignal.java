// Stands in for OneSignal (com.onesignal.OneSignal): a push and registration service whose work needs its servers.
package com.onesignal;

import android.content.Context;

/**
 * Only initWithContext, which the app calls from Application.onCreate. Without OneSignal's servers
 * (and with no app id set anywhere in the app) there is nothing to register, so the context is
 * only kept, as OneSignal 4.x does before an app id is set.
 */
public class OneSignal {

    private static Context appContext;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
