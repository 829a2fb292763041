/*
 * Runs the real app under Robolectric against a BackendServer that is started once per test class
 * and shared by every test in it. Before each test the server is reset, the list of built
 * activities is cleared, and four app services are created and registered so that the app's
 * bindService calls receive their binders. After each test those services are destroyed and static
 * singletons are nulled, so the next test's Application starts them again. Tests seed a session
 * with home(), then use waitFor() and next() to follow the app's asynchronous starts while pumping
 * the paused main looper, and text/type/click to act on views.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ice.iceplate.ActivateService;
import com.ice.iceplate.RecogService;
import com.milevia.callcenter.service.GetCorrectSetvice;
import com.milevia.callcenter.service.WebSocketRTCService;
import com.milevia.callcenter.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.AccountApi;
import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// JDK TLS only: with Robolectric's Conscrypt as first provider the JDK's TLS classes fail to
// initialise (Conscrypt's EC parameters), so the stand-in's wss server never answers a handshake
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /**
     * Static and shared by every test of the class: it is created once in startBackend and only
     * reset, not restarted, before each test.
     */
    protected static BackendServer backend;
    /** The activities next() built in this test, so a test can close (destroy) them at its end. */
    protected static final List<ActivityController<?>> built = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server for the whole class. Each test depends on resetBackend to clear what the
        // previous test left behind.
        backend = BackendServer.start();
    }

    @Before
    public void resetBackend() throws Exception {
        // Runs before the services are bound, so anything they send while being created reaches
        // the server after its reset.
        backend.reset();
        // built is static, so without this a test could destroy activities that a previous test
        // created.
        built.clear();
        // the host binds services for the app: Robolectric is handed each one
        bind(WebSocketRTCService.class);
        bind(GetCorrectSetvice.class);
        bind(RecogService.class);
        bind(ActivateService.class);
    }

    /** Singletons outlive the app between tests here (one JVM): the next test's app starts them afresh. */
    @After
    public void forgetSingletons() {
        // Clears a static field looked up by name. If that field is renamed, ReflectionHelpers
        // throws at the end of every test.
        ReflectionHelpers.setStaticField(com.milevia.callcenter.config.TokenWorkerManager.class, "instance", null);
        // This clears WorkManager's default instance, so the next test's Application initialises
        // WorkManager again instead of reusing one created with an earlier Application.
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        // Glide's caches would hand the next test the bitmap of the same content uri
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * Controllers of the services that bind() created for the current test; destroyServices
     * destroys them in creation order.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** The host destroys the app's services when the test ends (no socket or poll outlives it). */
    @After
    public void destroyServices() {
        for (ServiceController<?> s : services) s.destroy();
        services.clear();
    }

    /**
     * Creates the service through Robolectric, which runs its onCreate. It then registers the
     * binder from onBind for an intent naming the same component, so a later bindService with a
     * matching intent receives this binder. The controller is kept so that the service is
     * destroyed after the test.
     */
    private static void bind(Class<? extends Service> type) {
        Intent intent = new Intent(app(), type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        Service service = controller.get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type), service.onBind(intent));
    }

    protected static App app() {
        // Robolectric's application for this test, cast to the app's App class. The cast fails if
        // the manifest names another Application class.
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 seconds of wall time, not looper time, because answers come from real
        // sockets on other threads; that is also why the loop sleeps between passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs everything that is due on the paused main looper, so callbacks
            // posted from OkHttp threads are handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // Gives background threads 20 ms to make progress between passes, for roughly 750
                // passes before the timeout (15000 / 20).
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, so a caller never continues after a timeout with a stale
        // result.
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts an activity of the given class and creates it from that intent. */
    protected static <T extends Activity> T next(Class<T> type) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back.
        Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            // Started intents of other classes are popped and dropped here, so a later next() for
            // one of those classes will no longer see them.
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        // setup() runs create, start, postCreate, resume and visible. The activity is therefore
        // shown with the exact intent the app sent, extras included.
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
        // Recorded so that a test can later drive this activity's lifecycle, for example
        // destroying it as if the user had left.
        built.add(c);
        return c.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // Builds the activity with a default intent, as a launcher start would. Unlike next(),
        // this controller is not added to built.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the view's resource name, rather than a NullPointerException, when the layout
        // lacks the id.
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        return ((TextView) v).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click handler posted to the main looper, so the
        // following assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the app from its launcher with a fresh session of a seed user (as a login within the
     * last 20 minutes leaves it) and returns the home screen the user's menus open.
     */
    protected static <T extends Activity> T home(String userName, Class<T> homeType) {
        // The session id is derived from the user name: user callcenter gets uid-callcenter.
        // AccountApi.sessions maps it back to that user so the server accepts it.
        String uid = "uid-" + userName;
        AccountApi.sessions.put(uid, userName);
        app().getSpUtil().setUID(uid);
        app().getSpUtil().setUserName(userName);
        // Stored as the current time, so the splash screen's session check finds a fresh sign-in.
        app().getSpUtil().setLastSignTime(System.currentTimeMillis());
        // The consent values are written before launch because the splash screen reads them when
        // it is created.
        app().getSpUtil().setAgree(true);
        app().getSpUtil().setPrivacyVersion(2);
        // The splash activity itself is not kept; next() picks up the home-screen start that it
        // triggers.
        launch(SplashActivity.class);
        return next(homeType);
    }

    /** How many requests the stand-in received on a path. */
    protected static void assertReceived(String pathEnd, int count) {
        // Counts requests by path suffix. For example, assertReceived("signIn.do", 2) passes only
        // when exactly two received requests end with that path.
        assertEquals(pathEnd, count, backend.received(pathEnd).size());
    }
}
