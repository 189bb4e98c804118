/*
 * Runs one full session against a new backend: init, login through the tryout button, showing the
 * floating button, a purchase whose consumption page is loaded, then hiding and destroying. Each
 * call waits on the main looper before the next.
 */
package example;

import com.pelrevex.airapp.YwttContext;

import net.jalnerex.mobile.o2tv1.AAAActivity;
import net.jalnerex.mobile.o2tv1.ConsumptionActivity;
import net.jalnerex.mobile.o2tv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game's session with the extension, AIR's and Android's part played by AirHost
 * under Robolectric, every status event printed.
 */
@RunWith(RobolectricTestRunner.class)
public class YwttExample {

    @Test
    public void run() throws Exception {
        AirHost host = new AirHost();
        try {
            host.call(YwttContext.CONST_SDK_INIT);
            host.call(YwttContext.CONST_SDK_LOGIN);
            host.awaitActivity(AAAActivity.class).findViewById(R.id.tryout).performClick();
            host.awaitEvent(YwttContext.CONST_SDK_LOGIN);
            host.call(YwttContext.CONST_SDK_SHOWFLOAT);
            // Arguments are the order id, the amount, the product name and the ext value, in that
            // order, as BuyTest's expected page URL shows.
            host.call(YwttContext.CONST_SDK_BUY, "INV-1", "20000", "Gold", "server1");
            host.loadPage(host.awaitActivity(ConsumptionActivity.class), R.id.consumption);
            host.awaitEvent(YwttContext.CONST_SDK_BUY);
            host.call(YwttContext.CONST_SDK_HIDEFLOAT);
            host.call(YwttContext.CONST_SDK_DESTROY);
        } finally {
            // The server is stopped in finally, so a failing step still shuts it down.
            host.server.stop();
        }
    }
}
