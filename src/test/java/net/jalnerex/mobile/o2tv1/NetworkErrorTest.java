/*
 * Stops the local backend partway through a flow and checks that the SDK reports exactly one
 * failure. Each test starts an AirHost and runs init and login, which bring up the sign-in screen.
 * It then stops the host's server before the step under test, and stop() shuts that server again
 * afterwards. One test breaks a trial login. The other breaks receipt validation after a paid
 * Google Play purchase and expects the same consumption page to open again.
 */
package net.jalnerex.mobile.o2tv1;

import static com.pelrevex.airapp.YwttContext.CONST_SDK_BUY;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_INIT;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** A network error in a Backend call gives its caller's one failure callback, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
    private AirHost host;

    @Before
    public void start() throws Exception {
        host = new AirHost();
        host.call(CONST_SDK_INIT);
        host.call(CONST_SDK_LOGIN);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Runs Android until no request is left in the background. */
    private void awaitRequests() {
        // Counts the active threads in AsyncTask's shared pool. Zero means no background task is
        // left that could still post a second event before the final assertion.
        host.await("the requests", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @Test
    public void aTrialLoginWithTheBackendStoppedFailsOnce() {
        AAAActivity aaa = host.awaitActivity(AAAActivity.class);
        host.server.stop();
        aaa.findViewById(R.id.tryout).performClick();
        assertEquals("failure", host.awaitEvent(CONST_SDK_LOGIN));
        // Waits after the first failure, so that a late duplicate event would show up in
        // host.events.
        awaitRequests();
        assertEquals(List.of(CONST_SDK_LOGIN + ": failure"), host.events);
    }

    @Test
    public void aPaidTopUpWhoseValidationFindsTheBackendStoppedReopensTheOrder() {
        host.awaitActivity(AAAActivity.class).findViewById(R.id.tryout).performClick();
        host.awaitEvent(CONST_SDK_LOGIN);
        host.bindStore(new BuyTest.PaidStore());
        host.call(CONST_SDK_BUY, "INV-7", "20000", "Gold", "s1");
        ConsumptionActivity consumption = host.awaitActivity(ConsumptionActivity.class);
        IAPActivity iap = BuyTest.buyFirstProductOnGooglePlay(host, consumption);
        // The server stops after the purchase screen is reached, so only the work that follows
        // onActivityResult meets the stopped backend.
        host.server.stop();
        iap.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"token-1\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        ConsumptionActivity again = host.awaitActivity(ConsumptionActivity.class);
        assertTrue(iap.isFinishing());
        // Equal page contents show that the same order was opened again.
        assertEquals(BuyTest.page(consumption), BuyTest.page(again));
    }
}
