/* Stand-in for the Facebook SDK's app events (an ad service, not rebuilt): it logs what it is asked. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "deactivateApp " + applicationId);
    }
}
