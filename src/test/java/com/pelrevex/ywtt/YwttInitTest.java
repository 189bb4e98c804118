/*
 * Tests the init call and the rating dialog it schedules. Each test starts a fresh AirHost and
 * calls init once. The dialog appears only after the main looper's clock moves forward. Its
 * buttons are checked as later, never and rate now, and rate now is tried both without and with an
 * app that resolves the market link.
 */
package com.pelrevex.ywtt;

import static com.pelrevex.airapp.YwttContext.CONST_SDK_INIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import example.AirHost;

import net.jalnerex.mobile.o2tv1.Game2tService;
import net.jalnerex.mobile.o2tv1.O2t;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** ywtt_init and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class YwttInitTest {
    private AirHost host;

    @Before
    public void start() throws Exception {
        host = new AirHost();
        host.call(CONST_SDK_INIT);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private AlertDialog ratingDialog() {
        // Moves the main looper's clock forward ten minutes so a delayed dialog can show, then
        // returns the latest alert dialog. If no new dialog shows, that is still the earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog button's listener runs from the main looper. */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsTheHiddenServiceAndAsksForARatingTenMinutesLater() {
        assertEquals(host.app.getPackageName(), O2t.PACKAGE_NAME);
        // The version name from the manifest, which GetVersionCodeTest also expects.
        assertEquals("1.0.5", O2t.VERSION_NAME);
        // The service subscription keeps the game activity it was set up with.
        assertSame(host.game, O2t.subscriptionManager.get("game2t_service").getActivity());
        assertTrue(host.services.containsKey(Game2tService.class));
        // Both views exist after init but stay hidden until the game asks to show the float.
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        assertEquals(View.INVISIBLE, Game2tService.menus.getVisibility());

        // Nothing shows at nine minutes. One ten-minute advance later the dialog is showing, so
        // its delay falls after 9 and no later than 19 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ratingDialog().isShowing());
    }

    @Test
    public void neverStopsTheDialogAndLaterDoesNothing() {
        // The neutral button stores no NEVER_RATE flag and starts no activity.
        click(ratingDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(host.game.getSharedPreferences("HOKAGE_CACHE", 0).getBoolean("NEVER_RATE", false));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // A second init schedules the dialog again. Its negative button sets NEVER_RATE in the
        // HOKAGE_CACHE preferences.
        host.call(CONST_SDK_INIT);
        AlertDialog second = ratingDialog();
        click(second, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.game.getSharedPreferences("HOKAGE_CACHE", 0).getBoolean("NEVER_RATE", false));

        host.call(CONST_SDK_INIT);
        // With NEVER_RATE set, a third init shows no new dialog, so the latest dialog is still the
        // second one.
        assertSame(second, ratingDialog());
    }

    @Test
    public void rateNowOpensTheMarketOrToastsWithoutOne() {
        // Makes starting an activity fail for intents that nothing resolves. The first tap on rate
        // now therefore finds no market and shows the toast instead.
        shadowOf(host.app).checkActivities(true);
        AlertDialog dialog = ratingDialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + host.app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Once a resolver for the market URI is registered, the same dialog's positive button
        // starts the view intent. filterEquals compares action, data, type, component and
        // categories, but not extras.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(market, store);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(market.filterEquals(shadowOf(host.app).getNextStartedActivity()));
    }
}
