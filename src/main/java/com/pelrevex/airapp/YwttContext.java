/*
 * Connects an Adobe AIR native extension to the O2t SDK and to Google Play services. getFunctions
 * maps ActionScript function names to FREFunction objects, and those objects call the static
 * helpers here to start the game service, the login flow and purchases. Results come back through
 * SDK callbacks and reach ActionScript as asynchronous status events on the ywtt_login or ywtt_buy
 * code. The static freContext and mSignedIn are shared by every caller. Only registerGameService
 * assigns freContext, so init must run before any login or purchase callback fires.
 */
package com.pelrevex.airapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelrevex.ywtt.YwttBuy;
import com.pelrevex.ywtt.YwttDestroy;
import com.pelrevex.ywtt.YwttFloat;
import com.pelrevex.ywtt.YwttInit;
import com.pelrevex.ywtt.YwttLogin;
import com.pelrevex.ywtt.YwttShowFloat;

import java.util.HashMap;
import java.util.Map;

import net.jalnerex.mobile.hokage.notification.RegistrationIntentService;
import net.jalnerex.mobile.o2tv1.AAASubscription;
import net.jalnerex.mobile.o2tv1.ConsumptionSubscription;
import net.jalnerex.mobile.o2tv1.O2t;
import net.jalnerex.mobile.o2tv1.Storage;

public class YwttContext extends FREContext {
    public static final String CONST_SDK_LOGIN = "ywtt_login";
    public static final String CONST_SDK_LOGOUT = "ywtt_logout";
    public static final String CONST_SDK_INIT = "ywtt_init";
    public static final String CONST_SDK_SHOWFLOAT = "ywtt_showfloat";
    public static final String CONST_SDK_HIDEFLOAT = "ywtt_hidefloat";
    public static final String CONST_SDK_BUY = "ywtt_buy";
    public static final String CONST_SDK_DESTROY = "ywtt_destroy";
    /**
     * The same id goes to AppEventsLogger.activateApp in YwttInit and to deactivateApp in
     * YwttFloat.
     */
    public final static String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Every SDK callback dispatches on this context, and because it is static, a later
     * registerGameService call replaces it for all pending callbacks.
     */
    public static FREContext freContext;
    /**
     * Login success sets this to true and sign-out sets it to false; YwttLogin skips a new login
     * while it is true, and YwttShowFloat does nothing while it is false.
     */
    public static Boolean mSignedIn = false;
    private static String TAG = "Ywtt_Context";
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a new map with new function objects; ywtt_logout has no entry here, and
        // ywtt_hidefloat is served by YwttFloat.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(CONST_SDK_LOGIN, new YwttLogin());
        functionMap.put(CONST_SDK_INIT, new YwttInit());
        functionMap.put(CONST_SDK_SHOWFLOAT, new YwttShowFloat());
        functionMap.put(CONST_SDK_HIDEFLOAT, new YwttFloat());
        functionMap.put(CONST_SDK_BUY, new YwttBuy());
        functionMap.put(CONST_SDK_DESTROY, new YwttDestroy());
        return functionMap;
    }

    public static void registerGameService(Activity activity, FREContext ct) {
        Log.d(TAG, "registerGameService");
        // The context is stored before the SDK setup so that the sign-out callback, and later the
        // login and purchase callbacks, have a context to dispatch on.
        freContext = ct;
        O2t.setupGame2tService(activity,
                new O2t.Game2tReactivity() {
                    @Override
                    public void onSignout() {
                        Log.d("YWDebug", "Game2tReactivity:onSignout");
                        mSignedIn = false;
                        // Sign-out reuses the login event code and is told apart from a login
                        // result by the plain "signout" payload.
                        freContext.dispatchStatusEventAsync(CONST_SDK_LOGIN, "signout");
                    }
                }
        );
    }

    public static void launchLogin(Activity activity) {
        Log.d(TAG, "launchAAA");

        O2t.launchAAA(
                new AAASubscription(
                        activity,
                        new AAASubscription.AAAReactivity() {
                            @Override
                            public void onSuccess(Storage.User user) {
                                Log.d("YWDebug", "AAAReactivity:onSuccess");
                                //set state of game:true
                                mSignedIn = true;

                                O2t.showGame2tService();

                                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                                // Availability is checked against freContext's activity, not the
                                // activity passed in, and the login event below is dispatched
                                // whichever branch runs.
                                int resultCode = apiAvailability.isGooglePlayServicesAvailable(freContext.getActivity());
                                if (resultCode == ConnectionResult.SUCCESS) {
                                    Log.i("YWDebug", "apiAvailability result SUCCESS");
                                    Intent intent = new Intent(freContext.getActivity(), RegistrationIntentService.class);
                                    freContext.getActivity().startService(intent);

                                } else if (apiAvailability.isUserResolvableError(resultCode)) {
                                    // 9000 is passed only as the request code for the resolution
                                    // dialog.
                                    apiAvailability.getErrorDialog(freContext.getActivity(),  resultCode, 9000).show();
                                } else {
                                    Log.i("YWDebug", "This device is not supported.");
                                }
                                // The four fields are joined by "|"; for example, username a, id
                                // 1, id2t 2 and token t give "a|1|2|t".
                                String userMsg = user.username + "|" + user.id + "|" + user.id2t + "|" + user.authorization;
                                // the authorization token is kept out of the log
                                Log.d(TAG, user.username + "|" + user.id + "|" + user.id2t);
                                freContext.dispatchStatusEventAsync(CONST_SDK_LOGIN, userMsg);

                            }

                            @Override
                            public void onFailure() {
                                Log.d("YWDebug", "AAAReactivity:onFailure");
                                // Failure sends the fixed string "failure" with no detail from the
                                // SDK.
                                freContext.dispatchStatusEventAsync(CONST_SDK_LOGIN, "failure");
                            }

                        }
                )
        );
    }

    /**
     * Starts a purchase and reports its outcome on the ywtt_buy code; when YwttBuy could not parse
     * its arguments, amount may be 0 and the strings may be null.
     */
    public static void registerPayCallback(Activity activity, String order, Float amount, String productName, String ext) {
        Log.d("pay callback", "order:" + order + ",amunt:" + amount + ",productName:" + productName + ",ext:" + ext);
        O2t.launchConsumption(
                new ConsumptionSubscription(
                        activity,
                        new ConsumptionSubscription.Order(order, productName, amount, ext),
                        new ConsumptionSubscription.ConsumptionReactivity() {
                            @Override
                            public void onSuccess(ConsumptionSubscription.Order order) {
                                Log.d("YWDebug", "ConsumptionReactivity:onSuccess");
                                // The payload is "success:" followed by id, product name and ext
                                // joined by "|", all read from the order the SDK returns.
                                String userMsg = order.id + "|" + order.productName + "|" + order.ext;
                                freContext.dispatchStatusEventAsync(CONST_SDK_BUY, "success:" + userMsg);
                            }

                            @Override
                            public void onFailure() {
                                Log.d("YWDebug", "ConsumptionReactivity:onFailure");

                                // Every failure, whatever its cause, is reported as the single
                                // string "cancel".
                                freContext.dispatchStatusEventAsync(CONST_SDK_BUY, "cancel");
                            }
                        }
                )
        );
    }
}
