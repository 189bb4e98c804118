/*
 * Tears down the game service through O2t.destroyGame2tService, ignoring its arguments and
 * returning null to ActionScript.
 */
package com.pelrevex.ywtt;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.jalnerex.mobile.o2tv1.O2t;

public class YwttDestroy implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        O2t.destroyGame2tService();
        return null;
    }
}
