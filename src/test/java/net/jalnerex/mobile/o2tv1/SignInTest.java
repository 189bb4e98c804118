/*
 * Drives login, the floating button and menu, sign-out and destroy through AirHost and its local
 * backend. Each test checks the events sent, YwttContext.mSignedIn, the stored user, and the
 * visibility of Game2tService's static floatingButton and menus views. Every test begins with
 * init. Login then opens AAAActivity, where tryout creates a trial account and connectTo2t opens a
 * web page that host.loadPage completes. In these tests a login event is "failure", "signout", or
 * four fields joined by |: username, id, id2t (empty for a trial) and authorization.
 */
package net.jalnerex.mobile.o2tv1;

import static com.pelrevex.airapp.YwttContext.CONST_SDK_DESTROY;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_HIDEFLOAT;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_INIT;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_LOGIN;
import static com.pelrevex.airapp.YwttContext.CONST_SDK_SHOWFLOAT;
import static example.AirHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.iid.InstanceID;
import com.pelrevex.airapp.YwttContext;

import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/** Sign-in, the floating button and menu, sign-out and destroy. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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

    /** Trial login through the sign-in screen; returns the login event. */
    private String loginByTrial() {
        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class).findViewById(R.id.tryout).performClick();
        return host.awaitEvent(CONST_SDK_LOGIN);
    }

    /**
     * Looks the service up among those the host has started. The lookup gives null once destroy
     * has stopped it.
     */
    private Game2tService service() {
        return (Game2tService) host.services.get(Game2tService.class);
    }

    @Test
    public void unknownStoredTokenOpensSignInScreenAndTrialLogsIn() {
        // Stores a token the backend does not know, so the check fails and the sign-in screen
        // opens instead of a direct login.
        host.game.getSharedPreferences("YW_CACHE", 0).edit()
                .putString(Storage.Key.SIGNED_IN_USER_AUTHORIZATION, "expired").commit();
        // Limit -1 keeps trailing empty fields, so the count of 4 would hold even if the last
        // field were empty.
        String[] fields = loginByTrial().split("\\|", -1);
        Storage.User user = Storage.getInstance().getUser();
        assertEquals(4, fields.length);
        assertEquals(user.username, fields[0]);
        assertEquals(user.id, fields[1]);
        assertEquals("", fields[2]);
        assertEquals(user.authorization, fields[3]);
        // The trial login replaced the expired token with a new one.
        assertNotEquals("expired", user.authorization);
        assertTrue(YwttContext.mSignedIn);
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
    }

    @Test
    public void storedTokenLogsInAndSendsThisInstallsDeviceToken() {
        String first = loginByTrial();
        // A new AirHost on the same server starts the app again. The token saved by the first
        // login then logs in without the sign-in screen, giving the same event.
        host = new AirHost(host.server);
        // Installing a package named com.google.android.gms makes Play services appear present,
        // which the device-token part of this test relies on.
        // withoutPlayServicesLoginShowsTheErrorDialog runs without that package.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(host.app.getPackageManager()).installPackage(gms);
        host.call(CONST_SDK_INIT);
        host.call(CONST_SDK_LOGIN);
        assertEquals(first, host.awaitEvent(CONST_SDK_LOGIN));
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
        String id = Storage.getInstance().getUser().id;
        // The token is sent in the background, so the test waits until the server holds one for
        // this user id.
        host.await("the device token", () -> host.server.deviceTokens.containsKey(id));
        // The sent token must equal what InstanceID gives for O2t.PACKAGE_NAME with scope "GCM".
        assertEquals(InstanceID.getInstance(host.app).getToken(O2t.PACKAGE_NAME, "GCM"), host.server.deviceTokens.get(id));

        // A second login while signed in sends no new event and opens no activity.
        host.call(CONST_SDK_LOGIN);
        host.idle();
        assertEquals(1, host.events.size());
        assertTrue(host.activities.isEmpty());
    }

    @Test
    public void withoutPlayServicesLoginShowsTheErrorDialog() {
        loginByTrial();
        // Without the package, login shows a dialog and starts no RegistrationIntentService.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.services.keySet().stream().noneMatch(c -> c.getSimpleName().equals("RegistrationIntentService")));
    }

    @Test
    public void connectTo2tLogsInWithA2tAccount() throws Exception {
        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class).findViewById(R.id.connectTo2t).performClick();
        ConnectionActivity connection = host.awaitActivity(ConnectionActivity.class);
        // The page URL carries ua=Android/..., with the slash URL-encoded as %2F.
        assertTrue(shadowOf((android.webkit.WebView) connection.findViewById(R.id.connection)).getLastLoadedUrl()
                .startsWith(Backend.APP_DOMAIN + "/connectto2t.php?ua=Android%2F"));
        // Once the page completes, login reports an account whose third field, id2t, is non-empty
        // and matches the stored user.
        host.loadPage(connection, R.id.connection);
        String[] fields = host.awaitEvent(CONST_SDK_LOGIN).split("\\|");
        assertEquals(Storage.getInstance().getUser().id2t, fields[2]);
        assertFalse(fields[2].isEmpty());
    }

    @Test
    public void backOnTheSignInScreensFails() {
        host.call(CONST_SDK_LOGIN);
        // Back on either screen, AAAActivity or ConnectionActivity, ends that login with one
        // failure and leaves the user signed out.
        host.awaitActivity(AAAActivity.class).onBackPressed();
        assertEquals("failure", host.awaitEvent(CONST_SDK_LOGIN));

        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class).findViewById(R.id.connectTo2t).performClick();
        host.awaitActivity(ConnectionActivity.class).onBackPressed();
        assertEquals("failure", host.awaitEvent(CONST_SDK_LOGIN));
        assertFalse(YwttContext.mSignedIn);
    }

    @Test
    public void showFloatOnlyWhileSignedInAndHideFloatAlways() {
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        assertEquals(View.INVISIBLE, Game2tService.menus.getVisibility());
        // SHOWFLOAT has no effect while signed out.
        host.call(CONST_SDK_SHOWFLOAT);
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        loginByTrial();
        // HIDEFLOAT hides the button even right after login has shown it.
        host.call(CONST_SDK_HIDEFLOAT);
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        host.call(CONST_SDK_SHOWFLOAT);
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
    }

    @Test
    public void floatingButtonDragsAndATapOpensTheMenuThatTheOverlayCloses() {
        loginByTrial();
        View button = Game2tService.floatingButton;
        // The finger moves 110-10 = 100 across and 60-10 = 50 down, and params end at exactly
        // those values with the button still shown.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 110, 60);
        touch(button, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(100, service().params.x);
        assertEquals(50, service().params.y);
        assertEquals(View.VISIBLE, button.getVisibility());

        // A movement of only 3 and 2 pixels counts as a tap: the button hides and the menu shows.
        touch(button, MotionEvent.ACTION_DOWN, 20, 20);
        touch(button, MotionEvent.ACTION_UP, 23, 22);
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, Game2tService.menus.getVisibility());

        // A click on the menus view itself closes the menu and brings the button back.
        Game2tService.menus.performClick();
        assertEquals(View.INVISIBLE, Game2tService.menus.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void profileActivatesTheTrialAccount() throws Exception {
        loginByTrial();
        // Profile hides the button while ActivationActivity is open. Completing the activation
        // page turns the trial into an account with an id2t and sends a new login event.
        Game2tService.menus.findViewById(R.id.profile).performClick();
        ActivationActivity activation = host.awaitActivity(ActivationActivity.class);
        assertEquals(View.INVISIBLE, Game2tService.floatingButton.getVisibility());
        host.loadPage(activation, R.id.activation);
        String[] fields = host.awaitEvent(CONST_SDK_LOGIN).split("\\|");
        assertFalse(fields[2].isEmpty());
        assertEquals(fields[2], Storage.getInstance().getUser().id2t);
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());

        Game2tService.menus.findViewById(R.id.profile).performClick();
        host.awaitActivity(ActivationActivity.class).onBackPressed();
        host.idle();
        // The count stays at 2 (the trial login and the activation login), so back on activation
        // sends no event, and the button comes back.
        assertEquals(2, host.events.size());
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
    }

    @Test
    public void trialSignOutAsksFirst() throws Exception {
        loginByTrial();
        Game2tService.menus.findViewById(R.id.signout).performClick();
        AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
        // Trial sign-out asks first. The positive button keeps the user signed in and the button
        // visible.
        stay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(View.VISIBLE, Game2tService.floatingButton.getVisibility());
        assertTrue(YwttContext.mSignedIn);

        Game2tService.menus.findViewById(R.id.signout).performClick();
        // The negative button goes ahead: once SignoutActivity's page loads, login sends
        // "signout", mSignedIn turns false, the stored authorization is empty, and the next login
        // opens the sign-in screen again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.loadPage(host.awaitActivity(SignoutActivity.class), R.id.signout);
        assertEquals("signout", host.awaitEvent(CONST_SDK_LOGIN));
        assertFalse(YwttContext.mSignedIn);
        assertEquals("", Storage.getInstance().getUser().authorization);
        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class);
    }

    @Test
    public void twoTSignOutIsAtOnce() throws Exception {
        host.call(CONST_SDK_LOGIN);
        host.awaitActivity(AAAActivity.class).findViewById(R.id.connectTo2t).performClick();
        host.loadPage(host.awaitActivity(ConnectionActivity.class), R.id.connection);
        host.awaitEvent(CONST_SDK_LOGIN);
        // Clears the recorded dialogs, so the null check below proves that signing out a
        // connectTo2t account shows none.
        ShadowAlertDialog.reset();
        Game2tService.menus.findViewById(R.id.signout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        host.loadPage(host.awaitActivity(SignoutActivity.class), R.id.signout);
        assertEquals("signout", host.awaitEvent(CONST_SDK_LOGIN));
    }

    @Test
    public void destroyStopsTheServiceAndRemovesItsViews() {
        // Shadow of the service's window manager, used to see which views are attached as windows.
        ShadowWindowManagerImpl windows = Shadow.extract(service().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = List.of(Game2tService.floatingButton, Game2tService.menus);
        assertTrue(windows.getViews().containsAll(views));
        // DESTROY stops the service and detaches both views from the window manager.
        host.call(CONST_SDK_DESTROY);
        assertNull(host.services.get(Game2tService.class));
        assertTrue(Collections.disjoint(windows.getViews(), views));
    }
}
