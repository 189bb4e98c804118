/*
 * Wraps the version 3 in-app billing service behind one shared instance that the activity calls in
 * sequence. query must come first: it records the calling activity and binds the service, and
 * purchase and consume work only once the connection has filled mService. purchase stores its
 * callback and starts the billing screen with request code 1001. The result comes back through the
 * activity's onActivityResult into handleIAPResult, which completes that stored callback. destroy
 * unbinds through the same activity and connection.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class IAPHelper {

    /**
     * Created when the class loads, so all callers share the service binding, activity and pending
     * purchase callback held in the fields below.
     */
    private static IAPHelper sharedInstance = new IAPHelper();
    public IInAppBillingService mService;
    public ServiceConnection mServiceConn;
    public Activity activity;
    OnPurchaseResult onPurchaseResult;

    public interface OnQueryResult {
        public void onSuccess(ArrayList<String> productList);
        public void onFailure();
    }

    public interface OnPurchaseResult {
        public void onSuccess(String purchaseData, String dataSignature);
        public void onFailure();
    }

    public interface OnConsumptionResult {
        public void onSuccess();
        public void onFailure();
    }

    public static IAPHelper getSharedInstance() {
        return sharedInstance;
    }

    public void query(Activity callingActivity, final OnQueryResult onQueryResult) {
        // Each call replaces the activity and connection kept from earlier calls.
        this.activity = callingActivity;
        final String packageName = callingActivity.getPackageName();

        mServiceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // This can also fire after a successful query, so a lost connection later still
                // reaches onFailure.
                mService = null;
                onQueryResult.onFailure();
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);

                // The product IDs asked about are fixed here.
                ArrayList<String> skuList = new ArrayList<String> ();
                skuList.add("net.jalnerex.mobile.hokage.product1");
                skuList.add("net.jalnerex.mobile.hokage.product2");
                skuList.add("net.jalnerex.mobile.hokage.product3");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    // API version 3 with type "inapp"; a RESPONSE_CODE of 0 means success, and any
                    // other code or a remote error reports failure.
                    Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");
                        onQueryResult.onSuccess(responseList);
                    } else {
                        onQueryResult.onFailure();
                    }
                } catch (RemoteException e) {
                    onQueryResult.onFailure();
                }

            }
        };

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void purchase(String productId, OnPurchaseResult onPurchaseResult) {
        // Kept in a field because the outcome arrives later through handleIAPResult, not as a
        // return from this call.
        this.onPurchaseResult = onPurchaseResult;

        try {
            String yourDeveloperPayload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", yourDeveloperPayload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // no buy intent is returned when the request is refused (e.g. item already owned)
            if (pendingIntent == null) {
                onPurchaseResult.onFailure();
                return;
            }
            try {
                // 1001 is the request code handleIAPResult checks for; the empty fill-in Intent
                // and zero flag values leave the sender's intent as it is.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                onPurchaseResult.onFailure();
            }

        } catch (RemoteException e) {
            onPurchaseResult.onFailure();
        }
    }

    public void consume(String purchaseToken, OnConsumptionResult onConsumptionResult) {
        try {
            // A blocking call on the bound service; response 0 means the purchase was consumed,
            // and any other code or a remote error is a failure.
            int response = this.mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
            if (response != 0) {
                onConsumptionResult.onFailure();
            } else {
                onConsumptionResult.onSuccess();
            }
        } catch (RemoteException e) {
            onConsumptionResult.onFailure();
        }

    }

    public void handleIAPResult(int requestCode, int resultCode, Intent data) {
        // Only the request code that purchase uses is handled; other codes are ignored and leave
        // the stored callback pending.
        if (requestCode == 1001) {
            // A cancelled flow may bring no data, so the extras are read only for a result that is OK.
            if (resultCode == Activity.RESULT_OK) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                onPurchaseResult.onSuccess(purchaseData, dataSignature);
            } else {
                onPurchaseResult.onFailure();
            }

        }
    }

    public void destroy() {
        // mService is null before the connection completes and after a disconnect, and unbinding
        // is skipped then.
        if (mService != null) {
            activity.unbindService(mServiceConn);
        }
    }
}
