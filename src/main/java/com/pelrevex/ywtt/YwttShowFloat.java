/*
 * Handles ywtt_showfloat: shows the game service only after a successful login has set mSignedIn,
 * and otherwise does nothing.
 */
package com.pelrevex.ywtt;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelrevex.airapp.YwttContext;

import net.jalnerex.mobile.o2tv1.O2t;

public class YwttShowFloat implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        if (YwttContext.mSignedIn){
            Log.d("YwttShowFloat", "showGame2tService");
            O2t.showGame2tService();
        }
        return null;
    }
}
