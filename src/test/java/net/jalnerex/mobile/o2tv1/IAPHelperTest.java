/*
 * Checks that IAPHelper turns a cancelled purchase result with no intent data into one failure
 * callback. The list records each callback, so the assertion shows both which callback ran and how
 * many times.
 */
package net.jalnerex.mobile.o2tv1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IAPHelperTest {

    @Test
    public void aCancelledBuyWithNoDataFails() {
        List<String> results = new ArrayList<>();
        // The listener is set on the instance that getSharedInstance returns, so it replaces any
        // listener already set there.
        IAPHelper helper = IAPHelper.getSharedInstance();
        helper.onPurchaseResult = new IAPHelper.OnPurchaseResult() {
            @Override
            public void onSuccess(String purchaseData, String dataSignature) {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        helper.handleIAPResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("failure"), results);
    }
}
