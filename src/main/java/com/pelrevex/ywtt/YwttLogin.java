/*
 * Handles ywtt_login: starts the login flow only while mSignedIn is false; when the user is
 * already signed in, it returns null and no login event is sent.
 */
package com.pelrevex.ywtt;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelrevex.airapp.YwttContext;

public class YwttLogin implements FREFunction {
    private String TAG = "DigiGo_Login";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.d(TAG, "MainActivity onStart");
        Activity activity = context.getActivity();
        if (!YwttContext.mSignedIn) {
            Log.d(TAG, "starting");
            YwttContext.launchLogin(activity);
        }
        return null;
    }
}
