/*
 * Each test starts signed in as a trial user: init, login, the tryout button, then the login
 * event. buy opens the consumption page for order INV-7, and loadPage feeds the backend's answer
 * to that page's client. The Google Play tests go from the purchase button to IAPActivity, tap the
 * first of three products and expect the same consumption page to open again. With the default
 * store no purchase reaches the backend. With PaidStore bound through AirHost, the purchase is
 * consumed at the store and sent to the backend. The last test drives FloatingButton with touches
 * directly.
 */
package net.jalnerex.mobile.o2tv1;

import static com.pelrevex.airapp.YwttContext.CONST_SDK_BUY;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_INIT;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_LOGIN;
import static example.AirHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.StandInStore;

import example.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Buying, the Google Play top-up and FloatingButton. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private AirHost host;

    @Before
    public void start() throws Exception {
        host = new AirHost();
        host.call(CONST_SDK_INIT);
        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class).findViewById(R.id.tryout).performClick();
        host.awaitEvent(CONST_SDK_LOGIN);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private ConsumptionActivity buy(String amount) {
        host.call(CONST_SDK_BUY, "INV-7", amount, "Gold", "s1");
        return host.awaitActivity(ConsumptionActivity.class);
    }

    static String page(Activity activity) {
        // The URL the web view last loaded, which is the one loadPage fetches.
        return shadowOf((WebView) activity.findViewById(R.id.consumption)).getLastLoadedUrl();
    }

    /** Taps the first product on the Google Play screen; returns that screen. */
    static IAPActivity buyFirstProductOnGooglePlay(AirHost host, ConsumptionActivity consumption) {
        consumption.findViewById(R.id.purchase).performClick();
        IAPActivity iap = host.awaitActivity(IAPActivity.class);
        LinearLayout products = iap.findViewById(R.id.IAPProductList);
        // The product buttons appear only after the store answers, so the test waits for all three
        // instead of reading the list at once.
        host.await("the products", () -> products.getChildCount() == 3);
        Button first = (Button) products.getChildAt(0);
        // The first product's price text, text colour and background drawable are checked before
        // it is tapped.
        assertEquals("22,000 ₫", first.getText().toString());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals(R.drawable.button1, shadowOf(first.getBackground()).getCreatedFromResId());
        first.performClick();
        return iap;
    }

    @Test
    public void buySucceedsForTheOrder() throws Exception {
        ConsumptionActivity consumption = buy("20000");
        // The amount goes out as 20000.0, so the string argument is parsed as a floating number
        // before the URL is built. userid comes from the stored trial user.
        assertEquals(Backend.APP_DOMAIN + "/consumption.php?userid=" + Storage.getInstance().getUser().id
                + "&orderid=INV-7&productname=Gold&amount=20000.0&ext=s1", page(consumption));
        // The float stays hidden while the page is open and is visible once the order succeeds.
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        host.loadPage(consumption, R.id.consumption);
        // The success level is "success:" followed by the order id, product name and ext, joined
        // with '|'.
        assertEquals("success:INV-7|Gold|s1", host.awaitEvent(CONST_SDK_BUY));
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
    }

    @Test
    public void anAmountThatIsNoNumberGoesOnWithZeroAndCancelsAsBackDoes() throws Exception {
        ConsumptionActivity consumption = buy("lots");
        // A non-numeric amount is sent as 0.0 rather than stopping the call, and the loaded page
        // then ends the order as cancel.
        assertTrue(page(consumption).contains("&orderid=INV-7&") && page(consumption).contains("&amount=0.0&"));
        host.loadPage(consumption, R.id.consumption);
        assertEquals("cancel", host.awaitEvent(CONST_SDK_BUY));

        // awaitEvent looks only past the last event taken, so this wait needs a new cancel, here
        // caused by back on a fresh page.
        buy("20000").onBackPressed();
        assertEquals("cancel", host.awaitEvent(CONST_SDK_BUY));
    }

    @Test
    public void googlePlayUnpaidReopensTheSameOrder() {
        ConsumptionActivity consumption = buy("20000");
        IAPActivity iap = buyFirstProductOnGooglePlay(host, consumption);
        // awaitActivity returns the newest live instance, so this is the reopened page and not the
        // first one.
        ConsumptionActivity again = host.awaitActivity(ConsumptionActivity.class);
        assertTrue(iap.isFinishing());
        assertNotSame(consumption, again);
        assertEquals(page(consumption), page(again));
        // With the default store nothing was paid, so no purchase token reached the backend.
        assertTrue(host.server.purchases.isEmpty());
    }

    /** A store that answers paid: tests alone use it. */
    static class PaidStore extends StandInStore {
        /**
         * Records every token given to consumePurchase, so the test can check which purchase was
         * consumed and how many times.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // Response code 0 with a buy intent makes the caller start the purchase flow. The
            // intent is empty because the test hands the result back itself.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // 0 reports the consumption as done.
            return 0;
        }
    }

    @Test
    public void googlePlayPaidIsConsumedValidatedAndReopensTheOrder() throws Exception {
        PaidStore store = new PaidStore();
        host.bindStore(store);
        ConsumptionActivity consumption = buy("20000");
        IAPActivity iap = buyFirstProductOnGooglePlay(host, consumption);
        // IAPActivity started the purchase with request code 1001, so the result below is
        // delivered under the same code.
        assertEquals(1001, shadowOf(iap).getLastIntentSenderRequest().requestCode);
        String purchase = new JSONObject().put("productId", "net.jalnerex.mobile.hokage.product1")
                .put("purchaseToken", "token-1").toString();
        // The result is passed in by hand, as the store would return it: the purchase JSON and its
        // signature.
        iap.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        ConsumptionActivity again = host.awaitActivity(ConsumptionActivity.class);
        // The token was consumed at the store once and recorded by the backend once.
        assertEquals(List.of("token-1"), store.consumed);
        assertEquals(List.of("token-1"), host.server.purchases);
        assertTrue(iap.isFinishing());
        assertEquals(page(consumption), page(again));
    }

    @Test
    public void floatingButtonTapsAndSnapsToTheNearestEdge() {
        List<Activity> taps = new ArrayList<>();
        // Built on the game activity directly. Each tap passes that activity to the listener, here
        // collected in taps.
        FloatingButton floating = new FloatingButton(host.game, taps::add);
        assertTrue(floating.button.isAttachedToWindow());
        // Down and up at the same point count as one tap.
        touch(floating.button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating.button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of(host.game), taps);

        touch(floating.button, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 30 pixels right and 190 down makes a drag, so the release adds no tap.
        touch(floating.button, MotionEvent.ACTION_MOVE, 40, 200);
        touch(floating.button, MotionEvent.ACTION_UP, 40, 200);
        // One second of looper time lets the snap run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, taps.size());
        // After the snap, x is 0, the left edge, and y ends at 176.
        assertEquals(0f, floating.button.getX(), 0f);
        assertEquals(176f, floating.button.getY(), 0f);
    }
}
