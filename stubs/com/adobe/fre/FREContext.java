/*
 * Stand-in for the Adobe AIR runtime's FREContext (AIR is the host program and no registry serves
 * it). The host hands the context its activity and takes every status event the context sends.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    /** The host's side: gets each status event, as AIR hands it to ActionScript. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener host;

    /** Called by the host when it creates the context. */
    public void attach(Activity activity, StatusEventListener host) {
        this.activity = activity;
        this.host = host;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        host.onStatusEvent(code, level);
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
