/*
 * Handles ywtt_hidefloat: hides the game service and deactivates Facebook app-event logging for
 * FB_APP_ID, undoing the activation done in YwttInit; it returns null and dispatches no event.
 */
package com.pelrevex.ywtt;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.appevents.AppEventsLogger;
import com.pelrevex.airapp.YwttContext;

import net.jalnerex.mobile.o2tv1.O2t;

public class YwttFloat implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        O2t.hideGame2tService();
        AppEventsLogger.deactivateApp(activity.getApplicationContext(), YwttContext.FB_APP_ID);
        return null;
    }
}
