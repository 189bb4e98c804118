package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import backend.BackendServer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.vending.billing.StandInStore;
import com.pelrevex.airapp.YwttContext;
import com.pelrevex.airapp.YwttExtension;

import net.jalnerex.mobile.o2tv1.Backend;
import net.jalnerex.mobile.o2tv1.Game2tService;
import net.jalnerex.mobile.o2tv1.O2t;
import net.jalnerex.mobile.o2tv1.SubscriptionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, under Robolectric: what AIR does (loads YwttExtension, calls its functions,
 * takes its status events) and what Android does (starts and stops the activities and services
 * that the code asks for, loads their web pages from the stand-in backend).
 */
public class AirHost {
    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity game;
    public final FREContext context;
    /** Every status event, as "code: level". */
    public final List<String> events = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private int eventsTaken;

    public AirHost() throws Exception {
        this(new BackendServer());
    }

    /** The game started again, on a backend that is already running. */
    public AirHost(BackendServer server) {
        this.server = server;
        // A new process: the SDK's statics as they start.
        YwttContext.mSignedIn = false;
        O2t.subscriptionManager = new SubscriptionManager();
        Game2tService.floatingButton = null;
        Game2tService.menus = null;
        String base = server.base();
        Backend.APP_DOMAIN = base;
        Backend.TRYOUT_URI = base + "/tryout.php";
        Backend.CHECK_ACCESS_TOKEN_URI = base + "/checkaccesstoken.php";
        Backend.CHECK_USER_APPLICATION_URI = base + "/checkuserapplication.php";
        Backend.IAP_VALIDATION_URI = base + "/validategoogleiap.php";
        Backend.STORE_DEVICE_TOKEN_URI = base + "/storedevicekoken.php";
        Backend.SIGN_OUT_URI = base + "/signout.php";
        bindStore(new StandInStore());
        // Android calls no onServiceDisconnected for an unbind; Robolectric does unless told not to.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        YwttExtension extension = new YwttExtension();
        extension.initialize();
        context = extension.createContext("");
        context.attach(game, (code, level) -> {
            System.out.println("status event " + code + ": " + level);
            events.add(code + ": " + level);
        });
    }

    /** Puts a store behind Play billing's bind intent, as the device's store app would be. */
    public void bindStore(IBinder store) {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** A finger on the screen. */
    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Calls an extension function as ActionScript does. */
    public void call(String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        context.getFunctions().get(function).call(context, objects);
        idle();
    }

    /** Runs the main looper and starts, stops and destroys what the code asked for. */
    public void idle() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    ActivityController<? extends Activity> controller =
                            Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
                    controllers.add(controller);
                    activities.add(controller.get());
                    more = true;
                }
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                if (intent.getComponent() != null) {
                    startService(intent);
                    more = true;
                }
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                Service service = services.remove(classOf(intent));
                if (service != null) {
                    service.onDestroy();
                }
            }
            for (ActivityController<?> controller : new ArrayList<>(controllers)) {
                if (controller.get().isFinishing()) {
                    controllers.remove(controller);
                    controller.pause().stop().destroy();
                    more = true;
                }
            }
        }
    }

    /** Creates the service as Android does: its base context's outer context is the service. */
    private void startService(Intent intent) {
        try {
            Service service = (Service) classOf(intent).getDeclaredConstructor().newInstance();
            Context base = app.getBaseContext().createConfigurationContext(app.getResources().getConfiguration());
            ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
            ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                    ClassParameter.from(Context.class, base),
                    new ClassParameter<>(Class.forName("android.app.ActivityThread"), null),
                    ClassParameter.from(String.class, intent.getComponent().getClassName()),
                    ClassParameter.from(IBinder.class, null),
                    ClassParameter.from(Application.class, app),
                    ClassParameter.from(Object.class, null));
            service.onCreate();
            services.put(service.getClass(), service);
            service.onStartCommand(intent, 0, 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs Android until the condition holds, for 10 seconds at the most. */
    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for a live activity of this class, started by the code; returns the newest. */
    public <T extends Activity> T awaitActivity(Class<T> type) {
        await(type.getSimpleName(), () -> newestLive(type) != null);
        return newestLive(type);
    }

    private <T extends Activity> T newestLive(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i)) && !activities.get(i).isFinishing()) {
                return type.cast(activities.get(i));
            }
        }
        return null;
    }

    /** Waits for the next status event of this code after the last one taken; returns its level. */
    public String awaitEvent(String code) {
        await("a " + code + " event", () -> nextEvent(code) >= 0);
        int index = nextEvent(code);
        eventsTaken = index + 1;
        return events.get(index).substring(code.length() + 2);
    }

    private int nextEvent(String code) {
        for (int i = eventsTaken; i < events.size(); i++) {
            if (events.get(i).startsWith(code + ": ")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the web view's page from the stand-in backend, as a browser would: a redirect goes to
     * the client's shouldOverrideUrlLoading, a page that loads to its onPageFinished.
     */
    public void loadPage(Activity activity, int webViewId) throws Exception {
        WebView web = activity.findViewById(webViewId);
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (status / 100 == 3) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        } else {
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
        idle();
    }
}
