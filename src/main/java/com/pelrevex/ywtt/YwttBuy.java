/*
 * Reads the invoice id, amount, product name and ext from four ActionScript arguments and starts
 * the purchase through YwttContext.registerPayCallback; the result arrives later as a ywtt_buy
 * status event.
 */
package com.pelrevex.ywtt;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelrevex.airapp.YwttContext;

public class YwttBuy implements FREFunction {
    private String TAG = "DigiGo_Buy";


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        String invoiceId = null;
        Float amount = 0f;
        String productName = null;
        String ext = null;
        try {
            invoiceId = args[0].getAsString();
            // The amount arrives as a string and is parsed, so "9.99" becomes 9.99f; a bad string
            // throws, which leaves amount at 0 and productName and ext null.
            amount = Float.parseFloat(args[1].getAsString());
            productName = args[2].getAsString();
            ext = args[3].getAsString();
            Log.d(TAG, "invoiceId = " + invoiceId + "; amount = " + amount + "; productName = " + productName + "; ext = " + ext);
        } catch (Exception e) {
            Log.d(TAG, "ERROR - " + e.getMessage());
        }
        // This runs even after an argument error, using whatever values were read before the
        // error.
        YwttContext.registerPayCallback(activity, invoiceId, amount, productName, ext);
        return null;
    }
}
