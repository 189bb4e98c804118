/*
 * Handles ywtt_init. It initialises the Facebook SDK and app-event logging, then registers the
 * game service, which also stores the context that later callbacks dispatch on. Unless the user
 * has chosen Never before, it schedules a rating dialog ten minutes later. The dialog's buttons
 * either record the Never choice in shared preferences, close the dialog, or open the app's store
 * page through launchMarket.
 */
package com.pelrevex.ywtt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.pelrevex.airapp.YwttContext;

public class YwttInit implements FREFunction {
    private String TAG = "DigiGo_INIT";

    /**
     * This field is overwritten on each call, and the delayed dialog and launchMarket read it only
     * when they run, so they use the activity from the latest init call.
     */
    private Activity activity;
    private Context appContext;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        activity = context.getActivity();
        appContext = activity.getApplicationContext();
        Log.d(TAG, "init  packageName - " + appContext.getPackageName());
        FacebookSdk.sdkInitialize(appContext);
        AppEventsLogger.activateApp(appContext, YwttContext.FB_APP_ID);
        Log.d(TAG, "init - " + activity.getResources().getDisplayMetrics().density);
        // This must run before any login or purchase, because it sets the static context that
        // their callbacks dispatch on.
        YwttContext.registerGameService(activity, context);

        // The same file and key are written by the Never button.
        SharedPreferences pref = activity.getSharedPreferences("HOKAGE_CACHE", Context.MODE_PRIVATE);
        // The flag is read once per call, so pressing Never affects only later init calls, not a
        // dialog that is already scheduled.
        final boolean never_rate = pref.getBoolean("NEVER_RATE", false);
        if (!never_rate){
            // new Handler() binds to the calling thread's looper, so this call must come from a
            // thread that has one.
            Handler mHandler = new Handler();
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Show rate dialog
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("Bạn thích Hokage Mobile chứ? Đánh giá 5 sao để có thể nhận được nhiều quà tặng hấp dẫn!")
                            .setCancelable(false).setNegativeButton("Never", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences pref = activity.getSharedPreferences("HOKAGE_CACHE", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("NEVER_RATE", true);
                                    // commit writes synchronously, so the flag is stored before
                                    // onClick returns.
                                    editor.commit();
                                }
                            }).setNeutralButton("Để sau", new DialogInterface.OnClickListener() {
                                // The neutral button only closes the dialog; NEVER_RATE stays
                                // false, so the next init schedules the dialog again.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("Làm ngay!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    launchMarket();
                                }
                             }).show();
                }
            };
            // 600000 ms is ten minutes; each init call made while NEVER_RATE is false posts
            // another dialog.
            mHandler.postDelayed(mRunnable, 600000);
        }
        return null;
    }

    private void launchMarket() {
        // Builds a market: URI from this app's package name; the positive button does not set
        // NEVER_RATE, so the prompt can return on the next init.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
