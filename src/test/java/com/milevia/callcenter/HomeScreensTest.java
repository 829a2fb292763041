/*
 * Drives the app's home screens under Robolectric for seeded users. Each test plays the part of a
 * web page by calling a screen's NativeAPI bridge methods, then checks what the screen loads into
 * or evaluates in its WebView, which activities it starts and what the backend received. Work the
 * app posts to the main looper is run with idle() before each assertion, and results of started
 * activities are handed back through ShadowActivity.receiveResult. The started-activity queues are
 * consumed while they are searched, so each lookup takes the next match and drops any unrelated
 * starts ahead of it.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.RTCControlListener;
import com.milevia.callcenter.service.GetCorrectSetvice;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.CameraActivity;
import com.milevia.callcenter.ui.CaptureOrGalleryActivity;
import com.milevia.callcenter.ui.HyperActivity;
import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.ui.MonitorActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.ui.SaasWebActivity;
import com.milevia.callcenter.ui.SignActivity;
import com.milevia.callcenter.ui.SplashActivity;
import com.milevia.callcenter.ui.WebActivity;
import com.milevia.callcenter.utils.FileUtils;
import com.milevia.module.scan.ScanActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.AccountApi;
import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** J9-J12, J37-J39: push, the three home screens and their pages' JS bridges, the code scanner, web pages. */
public class HomeScreensTest extends AppTestBase {

    /**
     * Runs every task queued on the paused main looper up to the current clock; bridge calls,
     * dialog taps and activity results post their UI work there, so assertions made before this
     * would see the old state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView a fragment of the screen shows its page in. */
    private static WebView webView(FragmentActivity a, String tag) {
        // The tag is the one the screen used when adding the fragment; a null fragment fails with
        // the tag as the message rather than failing later with a NullPointerException.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        WebView w = find(f.requireView());
        assertNotNull("no WebView in " + tag, w);
        return w;
    }

    /**
     * Depth-first search that returns the first WebView in child order, so a fragment layout
     * holding several WebViews always yields the first one; returns null when the subtree has
     * none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Reads the URL most recently passed to loadUrl on this WebView; callbacks the app sends as
     * "javascript:..." URLs also show up here.
     */
    private static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * Counterpart of loaded for evaluateJavascript: the newest script wins, so each assertion must
     * come right after the call that produced the script.
     */
    private static String evaluated(WebView w) {
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    /** The page calls window.NativeAPI.method(args), on the WebView's bridge thread as a page does. */
    private static void page(WebView w, String method, Object... args) {
        // The screen must have registered its bridge under exactly "NativeAPI"; a page could not
        // reach the bridge by any other name.
        Object api = shadowOf(w).getJavascriptInterface("NativeAPI");
        assertNotNull("no NativeAPI", api);
        Method m = null;
        // Matching uses the name, the argument count and the @JavascriptInterface annotation,
        // because only annotated methods are visible to a page; if overloads share a name and
        // count, the last one in getMethods order is taken.
        for (Method c : api.getClass().getMethods()) {
            if (c.getName().equals(method) && c.getParameterCount() == args.length && c.isAnnotationPresent(JavascriptInterface.class)) m = c;
        }
        if (m != null) m.setAccessible(true);
        assertNotNull("NativeAPI." + method, m);
        Method call = m;
        Throwable[] error = new Throwable[1];
        // The call runs on a separate thread and is joined right away, so bridge code that touches
        // views without posting to the main thread fails here as it would on a device, while the
        // test still runs in a fixed order.
        Thread bridge = new Thread(() -> {
            try {
                // Arguments are boxed by the varargs, and invoke unboxes them: page(w,
                // "setRefreshEnable", false) passes Boolean.FALSE to a boolean parameter. An
                // argument of the wrong type throws IllegalArgumentException, which the second
                // catch records.
                call.invoke(api, args);
            } catch (InvocationTargetException e) {
                // The bridge method's own exception is unwrapped so the failure shows the app's
                // stack trace rather than the reflection wrapper.
                error[0] = e.getCause();
            } catch (Exception e) {
                error[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Rethrown on the test thread, because an exception left on the bridge thread would
        // otherwise be lost and the test would pass.
        if (error[0] != null) throw new AssertionError(method, error[0]);
        // Runs whatever the bridge method posted to the main thread, such as a callback script or
        // an activity start, before the caller asserts on it.
        idle();
    }

    /** The argument object of a call such as "javascript:showNativeFile({...})". */
    private static JSONObject argument(String js, String function) throws Exception {
        // The check also rejects null, which arrives when the screen has not evaluated anything
        // yet.
        assertTrue(js, js != null && js.startsWith("javascript:" + function + "("));
        // The object runs from the first '(' to the last ')'. For
        // "javascript:showNativeFile({\"n\":\"a(1)\"})" that gives {"n":"a(1)"}, because a
        // function name has no parentheses and lastIndexOf skips any inside the JSON strings.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The activity the screen started for a result (others started on the way are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> type) {
        // Each call removes the request from the shadow's list, so requests searched past are gone
        // for later lookups; the returned one keeps the request code that receiveResult needs.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Intents with no explicit component, such as permission requests, are passed over because
        // they can never match a class name.
        while (r != null && !(r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName()))) {
            r = shadowOf(a).getNextStartedActivityForResult();
        }
        assertNotNull("not started for a result: " + type.getSimpleName(), r);
        return r;
    }

    /**
     * Same search by action, for system screens (permission dialog, chooser, picker, camera) that
     * are started by an implicit intent.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity a, String action) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        while (r != null && !action.equals(r.intent.getAction())) {
            r = shadowOf(a).getNextStartedActivityForResult();
        }
        assertNotNull("not started for a result: " + action, r);
        return r;
    }

    /** The started activity finishes with this result; the host hands it back to the screen that started it. */
    private static void finishWith(Activity a, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // receiveResult finds the request code recorded for this intent and dispatches
        // onActivityResult on the activity, so the intent must be the exact one taken from the
        // started-for-result list.
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** The system's permission dialog, which the screen started, answers its request. */
    private static void answerPermission(Activity a, String permission, boolean grant) {
        // Activity.requestPermissions starts the system's permission screen for a result with this
        // action, so the request is found in the same queue as ordinary starts.
        ShadowActivity.IntentForResult request = startedForResult(a, "android.content.pm.action.REQUEST_PERMISSIONS");
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The screen must ask for exactly this one permission; a request for several, or for
        // another, fails here.
        assertEquals(Arrays.asList(permission), Arrays.asList(names));
        // The grant happens before the result is delivered, so a checkSelfPermission made while
        // handling the result agrees with what the result says. A refusal leaves the app's earlier
        // state unchanged.
        if (grant) shadowOf(app()).grantPermissions(permission);
        // The result carries the names and a parallel results array, one entry per name, under the
        // extras the platform reads when it turns the result into onRequestPermissionsResult.
        finishWith(a, request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Taps a button of the dialog on top. */
    private static void tapDialog(int id) {
        // Only the newest dialog is seen, so this taps the dialog the latest step opened; an
        // earlier dialog still showing underneath cannot be reached.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        // An id missing from the dialog's layout fails with a NullPointerException here.
        d.findViewById(id).performClick();
        idle();
    }

    /** A photo as the capture screen leaves it. */
    private static File photo() throws Exception {
        // The file goes into the app's own images directory, where the capture flow leaves its
        // files, and mkdirs covers a fresh test sandbox.
        File dir = FileUtils.getImagesPath();
        dir.mkdirs();
        // nanoTime makes each call's name distinct, so two calls in one test give two files; the
        // deleteFile check relies on that.
        File f = new File(dir, "capture" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 40x30 JPEG at quality 80 is written, so code that decodes, compresses or
            // uploads the photo has valid image bytes to work on.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    /**
     * Searches the application-wide list of started activities, which also includes starts made
     * from services and non-activity contexts; matched and skipped intents are consumed alike.
     */
    private static Intent startedActivity(Class<?> type) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        while (i != null && !(i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))) {
            i = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("not started: " + type.getSimpleName(), i);
        return i;
    }

    // ---- J9 push ----

    @Test
    public void pushTokenReachesTheBackendAndAPushOpensItsPage() throws Exception {
        // The token is uploaded with the signed-in user, so the user must be signed in before the
        // push client registers.
        home("saasuser", NewSaaSActivity.class);
        // the push client registers and hands its token to the app's receiver, which uploads it
        waitFor("push token kept", () -> !app().getSpUtil().getDeviceToken().isEmpty());
        String token = JPushInterface.getRegistrationID(app());
        assertEquals(token, app().getSpUtil().getDeviceToken());
        // Filtering by this token ignores uploads from earlier users or devices that the backend
        // may also have received.
        waitFor("push token uploaded", () -> backend.received("saveUserDevice.do").stream()
                .anyMatch(r -> token.equals(r.json().getString("deviceSerialNo"))));
        BackendServer.Request upload = backend.received("saveUserDevice.do").stream()
                .filter(r -> token.equals(r.json().getString("deviceSerialNo"))).findFirst().get();
        assertEquals("saasuser", upload.json().getString("userId"));
        assertEquals("com.milevia.callcenter", upload.json().getString("appPackageName"));

        // the user taps a push: the push client opens the launcher with the message's extras
        String url = "http://test.example/saasMobile/notice?id=7";
        // A tapped notification reaches the launcher with its payload under "JMessageExtra": a
        // JSON string whose "n_extras" object carries the target url.
        Intent tap = new Intent(app(), SplashActivity.class)
                .putExtra("JMessageExtra", new JSONObject().put("n_extras", new JSONObject().put("url", url)).toString());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // The launcher goes through the home screen before opening the pushed page, so both are
        // taken from the queue in this order.
        next(NewSaaSActivity.class);
        SaasWebActivity web = next(SaasWebActivity.class);
        WebView w = find(web.getWindow().getDecorView());
        assertEquals(url, loaded(w));
        // A page opened from a push gets no native title bar; the in-page toolbar handles
        // navigation.
        assertEquals(View.GONE, web.findViewById(R.id.base_toolbar).getVisibility());
        // the page's back with no history closes the window
        page(w, "backPage");
        assertTrue(web.isFinishing());
    }

    /**
     * Setting Build.MANUFACTURER before the home screen starts makes the app choose the
     * manufacturer's own push client for registration.
     */
    @Test
    public void xiaomiPushTokenAndPush() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        home("saasuser", NewSaaSActivity.class);
        // Both conditions are checked in one wait because the saved token is read afresh on each
        // poll, and the upload must carry that same token.
        waitFor("push token kept and uploaded", () -> !app().getSpUtil().getDeviceToken().isEmpty()
                && backend.received("saveUserDevice.do").stream().anyMatch(r -> app().getSpUtil().getDeviceToken().equals(r.json().getString("deviceSerialNo"))));
        BackendServer.Request upload = backend.received("saveUserDevice.do").stream()
                .filter(r -> app().getSpUtil().getDeviceToken().equals(r.json().getString("deviceSerialNo"))).findFirst().get();
        // The terminal is the manufacturer in upper case, so "Xiaomi" is sent as "XIAOMI".
        assertEquals("XIAOMI", upload.json().getString("deviceTerminal"));

        MiPushMessage message = new MiPushMessage();
        message.getExtra().put("url", "http://test.example/saasMobile/notice?id=8");
        // This client hands the tapped message to the launcher as a parcelable MiPushMessage under
        // "key_message", with the url in its extras map.
        Intent tap = new Intent(app(), SplashActivity.class).putExtra("key_message", message);
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        next(NewSaaSActivity.class);
        // Only the url passed on in the intent is checked here; the page itself is not launched.
        assertEquals("http://test.example/saasMobile/notice?id=8", startedActivity(SaasWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void otherMakersPushClientsHandTheirTokens() {
        // Each manufacturer selects its own push client; the backend keeps uploads across
        // iterations, so each round picks its upload out by deviceTerminal.
        for (String maker : new String[]{"HUAWEI", "vivo", "HONOR"}) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            home("saasuser", NewSaaSActivity.class);
            // Upper-casing gives "HUAWEI", "VIVO" and "HONOR", the terminal value the upload must
            // carry.
            String terminal = maker.toUpperCase();
            waitFor(maker + " token upload", () -> backend.received("saveUserDevice.do").stream()
                    .anyMatch(r -> terminal.equals(r.json().getString("deviceTerminal"))));
            String token = backend.received("saveUserDevice.do").stream()
                    .filter(r -> terminal.equals(r.json().getString("deviceTerminal"))).findFirst().get().json().getString("deviceSerialNo");
            // The serial number uploaded for this manufacturer must end up as the app's saved
            // token; this wait comes after the upload wait, so the upload may happen before the
            // token is saved.
            waitFor(maker + " token kept", () -> token.equals(app().getSpUtil().getDeviceToken()));
        }
    }

    // ---- J10 Main ----

    @Test
    public void mainTabsAndEngineeringPage() throws Exception {
        MainActivity main = home("callcenter", MainActivity.class);
        WebView business = webView(main, "BusinessHomeFragment");
        waitFor("business page", () -> loaded(business) != null);
        // The page URL carries the user's UID as a query parameter, and the same UID is set as a
        // cookie on the app's domain for later requests from the page.
        assertEquals(UrlConfig.SAAS_URL + "?UID=uid-callcenter", loaded(business));
        assertTrue(CookieManager.getInstance().getCookie(UrlConfig.DOMAIN).contains("UID=uid-callcenter"));

        // Switching tabs shows the chosen fragment and hides the others; fragments stay added, so
        // their WebViews keep their pages.
        click(main, R.id.rb_engineering);
        WebView engineering = webView(main, "EngineeringFragment");
        assertEquals(UrlConfig.WEIBAO_APPLY + "?UID=uid-callcenter", loaded(engineering));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("EngineeringFragment").isHidden());

        // the page asks for a photo; the capture screen returns one; it goes to OSS and back to the page
        page(engineering, "captureOrVideo", "{}");
        ShadowActivity.IntentForResult capture = startedForResult(main, CaptureOrGalleryActivity.class);
        File photo = photo();
        // The capture screen returns the local file path under "filePath".
        finishWith(main, capture, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        waitFor("showNativeFile", () -> String.valueOf(evaluated(engineering)).startsWith("javascript:showNativeFile("));
        // localPath is the file on the device, type "1" marks a photo, and relativePath must be
        // the suffix of a key the upload stored, which links the page's file to the object
        // uploaded for it.
        JSONObject file = argument(evaluated(engineering), "showNativeFile");
        assertEquals(photo.getPath(), file.getString("localPath"));
        assertEquals("1", file.getString("type"));
        assertTrue(AccountApi.objects.keySet().toString(), AccountApi.objects.keySet().stream().anyMatch(k -> k.endsWith(file.optString("relativePath"))));

        // The page passes back the same object it was given; the local path is what the photo
        // viewer opens.
        page(engineering, "showFileDetail", file.toString());
        assertEquals(photo.getPath(), startedActivity(PhotoViewActivity.class).getStringExtra("imgurl"));

        // only files the app gave the page are deleted
        File other = photo();
        // A file the app never gave to the page stays, even though it lies in the same images
        // directory.
        page(engineering, "deleteFile", other.getPath());
        assertTrue(other.exists());
        page(engineering, "deleteFile", photo.getPath());
        assertFalse(photo.exists());

        click(main, R.id.rb_unattended_operation);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("UnattendedOperationFragment").isHidden());
        click(main, R.id.rb_monitoring);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("MonitoringFragment").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("EngineeringFragment").isHidden());
    }

    /** A page whose view is made anew while its fragment stays, as a pager does with a page it leaves and comes back to. */
    private static void newView(FragmentActivity a, Fragment f) {
        // commitNow on each transaction applies it at once: detach destroys the fragment's view
        // and attach makes a new one, while the fragment instance and its arguments stay.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    @Test
    public void mainPagesLoadAgainInANewView() {
        MainActivity main = home("callcenter", MainActivity.class);
        WebView first = webView(main, "BusinessHomeFragment");
        waitFor("business page", () -> loaded(first) != null);
        click(main, R.id.rb_engineering);
        // Both pages are rebuilt while the engineering tab is showing, so the business page's view
        // is made anew while it is hidden.
        newView(main, main.getSupportFragmentManager().findFragmentByTag("BusinessHomeFragment"));
        newView(main, main.getSupportFragmentManager().findFragmentByTag("EngineeringFragment"));
        click(main, R.id.rb_business_home);
        WebView business = webView(main, "BusinessHomeFragment");
        // A new WebView must load its page again itself; keeping the old URL on the fragment alone
        // would leave the new view blank.
        assertNotSame(first, business);
        assertEquals(UrlConfig.SAAS_URL + "?UID=uid-callcenter", loaded(business));
        click(main, R.id.rb_engineering);
        assertEquals(UrlConfig.WEIBAO_APPLY + "?UID=uid-callcenter", loaded(webView(main, "EngineeringFragment")));
    }

    // ---- J11 NewSaaS ----

    @Test
    public void newSaaSTabsLoadTheirPages() {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        // With every tab granted, the overview tab is checked first.
        assertTrue(((RadioButton) saas.findViewById(R.id.rb_overview)).isChecked());
        assertEquals(UrlConfig.SAAS_OVERVIEW, loaded(webView(saas, "SaaSOverviewFragment")));
        assertTrue(CookieManager.getInstance().getCookie(UrlConfig.DOMAIN).contains("UID=uid-saasuser"));
        // SaaS URLs are loaded as they stand, without a UID query; the UID reaches these pages
        // only through the cookie.
        click(saas, R.id.rb_business);
        assertEquals(UrlConfig.SAAS_BUSINESS, loaded(webView(saas, "SaaSBusinessFragment")));
        click(saas, R.id.rb_manager);
        assertEquals(UrlConfig.SAAS_CONTROL, loaded(webView(saas, "SaaSControlFragment")));
        click(saas, R.id.rb_mine);
        assertEquals(UrlConfig.SAAS_MINE, loaded(webView(saas, "SaaSMineFragment")));
        assertTrue(saas.getSupportFragmentManager().findFragmentByTag("SaaSOverviewFragment").isHidden());
        click(saas, R.id.rb_duty);
        assertFalse(saas.getSupportFragmentManager().findFragmentByTag("SaaSDutyFragment").isHidden());
        assertTrue(saas.getSupportFragmentManager().findFragmentByTag("SaaSMineFragment").isHidden());

        // a call accepted on the duty page (after its media setup) brings the duty tab forward
        click(saas, R.id.rb_overview);
        ((RTCControlListener) saas).onAccept(null, null);
        idle();
        assertTrue(((RadioButton) saas.findViewById(R.id.rb_duty)).isChecked());
        assertFalse(saas.getSupportFragmentManager().findFragmentByTag("SaaSDutyFragment").isHidden());
    }

    @Test
    public void newSaaSShowsOnlyTheGrantedTabs() {
        // The backend's user record is edited before sign-in, so the menu list the screen receives
        // names only two tabs.
        for (Object u : backend.data.getJSONArray("users")) {
            com.alibaba.fastjson.JSONObject user = (com.alibaba.fastjson.JSONObject) u;
            if (user.getString("userName").equals("saasuser")) user.put("menus", Arrays.asList("经营", "我的"));
        }
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        assertEquals(View.GONE, saas.findViewById(R.id.rb_overview).getVisibility());
        assertEquals(View.GONE, saas.findViewById(R.id.rb_manager).getVisibility());
        assertEquals(View.GONE, saas.findViewById(R.id.rb_duty).getVisibility());
        // Tabs the user is not granted are hidden and their fragments are never added, so they
        // never load their pages.
        assertNull(saas.getSupportFragmentManager().findFragmentByTag("SaaSOverviewFragment"));
        assertNull(saas.getSupportFragmentManager().findFragmentByTag("SaaSDutyFragment"));
        // the first granted tab opens
        assertTrue(((RadioButton) saas.findViewById(R.id.rb_business)).isChecked());
        assertEquals(UrlConfig.SAAS_BUSINESS, loaded(webView(saas, "SaaSBusinessFragment")));
    }

    @Test
    public void newSaaSPageBridge() throws Exception {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        click(saas, R.id.rb_mine);
        Fragment mine = saas.getSupportFragmentManager().findFragmentByTag("SaaSMineFragment");
        WebView w = webView(saas, "SaaSMineFragment");

        // The colour and the "1" flag are passed as separate string arguments; a six-digit colour
        // comes out fully opaque, 0xFF112233, on the fragment's status-bar view.
        page(w, "setStatusBarStyle", "#112233", "1");
        assertEquals(0xFF112233, ((ColorDrawable) mine.requireView().findViewById(R.id.statusBarView).getBackground()).getColor());
        // Exact equality means the light-status-bar flag is the only system UI flag set on the
        // decor view.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, saas.getWindow().getDecorView().getSystemUiVisibility());

        // The bridge answers each query through a named callback script with the result quoted as
        // a string.
        page(w, "scanCarPlateShow");
        assertEquals("javascript:scanCarPlateShowCallback('false')", evaluated(w));
        page(w, "getCacheSize");
        assertTrue(evaluated(w), evaluated(w).startsWith("javascript:getCacheSizeCallback('"));
        page(w, "clearCache");
        assertEquals("javascript:clearCacheCallback('true')", evaluated(w));
        page(w, "getAppVersion");
        assertEquals("javascript:getAppVersionCallback('V1.0.0')", evaluated(w));
        // The boolean is unboxed by reflection into the bridge's boolean parameter; the fragment's
        // refresh layout then stops reacting.
        page(w, "setRefreshEnable", false);
        assertFalse(mine.requireView().findViewById(R.id.swipeRefreshLayout).isEnabled());

        page(w, "toMonitor");
        startedActivity(MonitorActivity.class);

        // the privacy page opens in WebActivity (J39)
        page(w, "toPrivacy");
        // Intents found in the queue are only recorded, so the test builds the activity from the
        // intent to check what it loads.
        WebActivity privacy = Robolectric.buildActivity(WebActivity.class, startedActivity(WebActivity.class)).setup().get();
        // Unlike the SaaS tab pages, the privacy page gets the UID as a query parameter.
        assertEquals("http://test.example/privacy.html?UID=uid-saasuser", loaded(find(privacy.getWindow().getDecorView())));

        // a page opened in a new window, with the native title bar; closing it from its page (J39)
        page(w, "openInNewWindow", "", "true");
        // An empty URL opens no window; getNextStartedActivity would return the start if one had
        // been made.
        assertNull(shadowOf(app()).getNextStartedActivity());
        page(w, "openInNewWindow", "http://test.example/saasMobile/orders", "true");
        SaasWebActivity window = Robolectric.buildActivity(SaasWebActivity.class, startedActivity(SaasWebActivity.class)).setup().get();
        WebView windowPage = find(window.getWindow().getDecorView());
        assertEquals("http://test.example/saasMobile/orders", loaded(windowPage));
        assertEquals(View.VISIBLE, window.findViewById(R.id.base_toolbar).getVisibility());
        // The page's title, as reported to the chrome client, goes into the native title bar.
        shadowOf(windowPage).getWebChromeClient().onReceivedTitle(windowPage, "订单列表");
        assertEquals("订单列表", text(window, R.id.tv_title));
        page(windowPage, "closeWindow");
        assertTrue(window.isFinishing());

        // a photo from the page goes to OSS; the page gets its address
        page(w, "captureOrVideo");
        ShadowActivity.IntentForResult capture = startedForResult(saas, CaptureOrGalleryActivity.class);
        finishWith(saas, capture, Activity.RESULT_OK, new Intent().putExtra("filePath", photo().getPath()));
        waitFor("captureOrVideoCallback", () -> String.valueOf(evaluated(w)).startsWith("javascript:captureOrVideoCallback("));
        JSONObject uploaded = argument(evaluated(w), "captureOrVideoCallback");
        assertTrue(AccountApi.objects.keySet().stream().anyMatch(k -> k.endsWith(uploaded.optString("relativePath"))));
        // absolutePath is the full address of the uploaded object, which contains its
        // relativePath.
        assertTrue(uploaded.getString("absolutePath").contains(uploaded.getString("relativePath")));

        // the page's file input: the system chooser returns a picture
        Uri[][] chosen = new Uri[1][];
        // Returning true means the screen keeps the callback and must answer it later; the lambda
        // stores whatever array it is given.
        assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, uris -> chosen[0] = uris, null));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI comes back as the result's data and reaches the page as a
        // one-element array.
        finishWith(saas, startedForResult(saas, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), Arrays.asList(chosen[0]));

        // the page's logout (token expired) goes back to login
        page(w, "logout");
        // The logout is delivered as a fresh start of the home screen carrying logout=true;
        // Robolectric does not route it to the running instance, so the test calls onNewIntent
        // itself.
        Intent relaunch = startedActivity(NewSaaSActivity.class);
        assertTrue(relaunch.getBooleanExtra("logout", false));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(saas, relaunch);
        idle();
        // The stored UID is cleared to an empty string rather than left as it was.
        assertEquals("", app().getSpUtil().getUID());
        // The default of true makes a missing extra fail: the login screen must be told explicitly
        // not to sign in again.
        assertFalse(startedActivity(LoginActivity.class).getBooleanExtra("autoLogin", true));
        assertTrue(saas.isFinishing());
    }

    /** J38: a page prints a ticket on the device printer. */
    @Test
    public void pagePrintsOnTheDevicePrinter() throws Exception {
        // PrinterManager keeps what it prints in static lists, which survive from earlier tests,
        // so they are cleared first.
        PrinterManager.printedText.clear();
        PrinterManager.printedCodes.clear();
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        WebView w = webView(saas, "SaaSOverviewFragment");
        // Each printer command is a JSON string with a "method" field; 0 in onPrinterCallback
        // marks success for the steps checked here.
        page(w, "invokePrinter", "{\"method\":\"open\"}");
        assertEquals("javascript:onPrinterCallback(0)", evaluated(w));
        page(w, "invokePrinter", new JSONObject().put("method", "printText").put("texts", new org.json.JSONArray().put("停车小票").put("粤B12345")).toString());
        assertEquals("javascript:onPrinterCallback(0)", evaluated(w));
        page(w, "invokePrinter", "{\"method\":\"printQrCode\",\"content\":\"http://test.example/pay?o=1\"}");
        // feedPaper prints nothing, so neither list gains an entry from it.
        page(w, "invokePrinter", "{\"method\":\"feedPaper\",\"len\":50}");
        page(w, "invokePrinter", "{\"method\":\"close\"}");
        assertEquals("javascript:onPrinterCallback(0)", evaluated(w));
        assertEquals(Arrays.asList("停车小票", "粤B12345"), PrinterManager.printedText);
        assertEquals(Arrays.asList("http://test.example/pay?o=1"), PrinterManager.printedCodes);
    }

    // ---- J39 web pages ----

    /** The page a WebActivity shows now: the newest of its page stack. */
    private static WebView shown(WebActivity a) {
        // Pages are stacked in this container, newest last; each child is a wrapper whose first
        // child is the WebView.
        ViewGroup pages = a.findViewById(R.id.webviewContainer);
        return (WebView) ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void agreementLinkWithAQueryOpensFollowsLinksAndGoesBack() {
        // The agreement text is HTML in the update entry's version_description; its link already
        // has a query of its own.
        com.alibaba.fastjson.JSONObject agreement = backend.data.getJSONObject("update").getJSONObject("com.milevia.comm.agreement.housekeeper");
        agreement.put("version_description", "<p>请阅读<a href=\"http://test.example/privacy/policy.html?v=2\">《隐私政策》</a></p>");
        // With a UID stored, the launcher shows the privacy dialog on start.
        app().getSpUtil().setUID("uid-saasuser");
        launch(SplashActivity.class);
        waitFor("privacy dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.widget.TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The HTML link turns into a ClickableSpan in the dialog text; clicking it opens
        // WebActivity for the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        ActivityController<WebActivity> opened = Robolectric.buildActivity(WebActivity.class, startedActivity(WebActivity.class)).setup();
        WebActivity web = opened.get();
        // the UID joins the link's own query
        assertEquals("http://test.example/privacy/policy.html?v=2&UID=uid-saasuser", loaded(shown(web)));

        // the page's view made anew (the fragment stays) loads the page again
        newView(web, web.getSupportFragmentManager().findFragmentById(R.id.content));
        WebView first = shown(web);
        assertEquals("http://test.example/privacy/policy.html?v=2&UID=uid-saasuser", loaded(first));

        // a link in the page opens in a new WebView; back returns to the page it was followed from
        shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "http://test.example/privacy/terms.html");
        // Idling one second of clock time lets the page's slide-in run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView second = shown(web);
        assertEquals("http://test.example/privacy/terms.html?UID=uid-saasuser", loaded(second));
        web.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(web.isFinishing());
        // Back pops the newer page and shows the first page's own WebView again, instead of
        // finishing the screen.
        assertSame(first, shown(web));
        // A translationX of zero on the wrapper means the first page slid fully back into place.
        assertEquals(0f, ((View) first.getParent()).getTranslationX(), 0f);

        // the user follows a link again and leaves: the earlier page's WebView goes with the screen
        shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "http://test.example/privacy/terms.html");
        // Destroying the screen with a second page still stacked must also destroy the earlier
        // WebView beneath it.
        opened.pause().stop().destroy();
        assertTrue(shadowOf(first).wasDestroyCalled());
    }

    // ---- J37 scanner, plate camera ----

    @Test
    public void scannerResultReachesTheNewSaaSPage() throws Exception {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        WebView w = webView(saas, "SaaSOverviewFragment");
        // no camera permission yet: the app explains, the user refuses
        page(w, "openScanner");
        // Without the permission, the screen first shows its own explanation dialog; cancelling it
        // still answers the page, with an empty code.
        tapDialog(R.id.tv_cancel);
        assertEquals("javascript:openScannerCallback('')", evaluated(w));
        // explains again, the user allows, the system asks, the user refuses
        page(w, "openScanner");
        tapDialog(R.id.tv_confirm);
        // The page gets the same empty answer whether the user refuses the explanation or the
        // system request.
        answerPermission(saas, Manifest.permission.CAMERA, false);
        assertEquals("javascript:openScannerCallback('')", evaluated(w));
        // this time granted: the scanner opens and returns a code
        page(w, "openScanner");
        tapDialog(R.id.tv_confirm);
        answerPermission(saas, Manifest.permission.CAMERA, true);
        finishWith(saas, startedForResult(saas, ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("scanResult", "P1001'入口"));
        // Codes go in double quotes, so the single quote inside "P1001'入口" cannot end the string;
        // the empty answers keep single quotes.
        assertEquals("javascript:openScannerCallback(\"P1001'入口\")", evaluated(w));
        // with the permission held, the scanner opens at once; backing out of it answers ''
        page(w, "openScanner");
        finishWith(saas, startedForResult(saas, ScanActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("javascript:openScannerCallback('')", evaluated(w));
    }

    @Test
    public void plateCameraAfterThePermissionReachesTheNewSaaSPage() throws Exception {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        WebView w = webView(saas, "SaaSOverviewFragment");
        // The plate camera is a separate activity from the scanner and goes through the same
        // explanation and permission steps.
        page(w, "getLicensePlate");
        tapDialog(R.id.tv_confirm);
        answerPermission(saas, Manifest.permission.CAMERA, true);
        finishWith(saas, startedForResult(saas, HyperActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("number", "粤B12345").putExtra("color", "蓝"));
        // The plate and its colour come back through loadUrl as "javascript:" URLs, so they are
        // read with loaded, not evaluated.
        assertEquals("javascript:scanCarPlateCallback('粤B12345','蓝')", loaded(w));
        page(w, "getLicensePlate");
        // With the permission now held, the camera opens at once; backing out sends two empty
        // strings.
        finishWith(saas, startedForResult(saas, HyperActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("javascript:scanCarPlateCallback('','')", loaded(w));
    }

    // ---- J12 Acs ----

    @Test
    public void acsPagesCarryTheUidAndTheirTabs() {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        WebView overview = webView(acs, "fragmentOverview");
        waitFor("overview page", () -> loaded(overview) != null);
        // These pages carry the UID both in the query and as a cookie on the CP domain.
        assertEquals(UrlConfig.CP_OVERVIEW + "?UID=uid-cpuser", loaded(overview));
        assertTrue(CookieManager.getInstance().getCookie(UrlConfig.CP_DOMAIN).contains("UID=uid-cpuser"));
        click(acs, R.id.rb_cp_maintenance);
        assertEquals(UrlConfig.CP_WEIBAO + "?UID=uid-cpuser", loaded(webView(acs, "fragmentMaintenance")));
        click(acs, R.id.rb_cp_manager);
        assertEquals(UrlConfig.CP_MANAGER + "?UID=uid-cpuser", loaded(webView(acs, "fragmentManager")));
        assertTrue(acs.getSupportFragmentManager().findFragmentByTag("fragmentOverview").isHidden());
        // the duty tab asks an operator who has not signed in to sign in
        click(acs, R.id.rb_cp_duty);
        assertFalse(acs.getSupportFragmentManager().findFragmentByTag("fragmentDuty").isHidden());
        startedActivity(SignActivity.class);

        // a service without notification permission asks the home screen to request it
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Robolectric.buildService(GetCorrectSetvice.class).create();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(acs).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void acsPageBridge() throws Exception {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        WebView w = webView(acs, "fragmentOverview");
        waitFor("overview page", () -> loaded(w) != null);
        Fragment overview = acs.getSupportFragmentManager().findFragmentByTag("fragmentOverview");

        // The car park data is stored in the shared preferences and shown in the screen's title.
        page(w, "globalSetCarParkData", "{\"carParkName\":\"东湖停车场\",\"carParkId\":\"P1002\"}");
        assertEquals("东湖停车场", app().getSpUtil().getcarParkName());
        assertEquals("P1002", app().getSpUtil().getcarParkId());
        assertEquals("东湖停车场", text(acs, R.id.tv_parkname));

        page(w, "scanCarPlateShowCallback");
        // This bridge answers through loadUrl with double quotes, unlike the NewSaaS bridge's
        // evaluated single-quoted callback.
        assertEquals("javascript:scanCarPlateShowCallback(\"false\")", loaded(w));

        page(w, "setRefreshEnable", false);
        assertFalse(overview.requireView().findViewById(R.id.swiprefresh).isEnabled());

        page(w, "toPersonalCenter");
        startedActivity(MineActivity.class);

        // Here captureOrVideo takes an empty string, and the result reaches the page through
        // showNativeFile, as on the main screen.
        page(w, "captureOrVideo", "");
        File photo = photo();
        finishWith(acs, startedForResult(acs, CaptureOrGalleryActivity.class), Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        waitFor("showNativeFile", () -> String.valueOf(evaluated(w)).startsWith("javascript:showNativeFile("));
        JSONObject file = argument(evaluated(w), "showNativeFile");
        assertEquals(photo.getPath(), file.getString("localPath"));
        assertTrue(AccountApi.objects.keySet().stream().anyMatch(k -> k.endsWith(file.optString("relativePath"))));

        // scanner (J37) and plate camera: the permission is asked first
        page(w, "openScanner");
        answerPermission(acs, Manifest.permission.CAMERA, true);
        finishWith(acs, startedForResult(acs, ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("scanResult", "P1001"));
        assertEquals("javascript:openScannerCallback(\"P1001\")", loaded(w));
        page(w, "openScanner");
        finishWith(acs, startedForResult(acs, ScanActivity.class), Activity.RESULT_CANCELED, null);
        // A cancelled scan calls a separate error callback instead of passing an empty code.
        assertEquals("javascript:openScannerErrorCallback()", loaded(w));
        // The permission is taken back so the plate camera has to request it again.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        page(w, "getLicensePlate");
        answerPermission(acs, Manifest.permission.CAMERA, true);
        finishWith(acs, startedForResult(acs, CameraActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("number", "粤B12345").putExtra("color", "蓝"));
        // This screen opens CameraActivity for plates and passes only the number to the page; the
        // colour is dropped.
        assertEquals("javascript:scanCarPlateCallback(\"粤B12345\")", loaded(w));
    }

    @Test
    public void acsPageChoosesAFile() throws Exception {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        WebView w = webView(acs, "fragmentOverview");
        // answered is kept apart from chosen because cancelling calls the callback with null,
        // which chosen alone could not tell from no answer at all.
        Uri[][] chosen = new Uri[1][];
        boolean[] answered = new boolean[1];
        ValueCallback<Uri[]> callback = uris -> {
            answered[0] = true;
            chosen[0] = uris;
        };
        // the page's file input: the user cancels the choice
        assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, callback, null));
        idle();
        tapDialog(R.id.btn_cancel);
        assertTrue(answered[0]);
        // Cancelling still answers the callback, with null, so the page's file input is not left
        // waiting.
        assertNull(chosen[0]);

        // again, from the gallery: media permission, the picker returns a photo, compressed for the page
        answered[0] = false;
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, callback, null);
        idle();
        tapDialog(R.id.btn_gallery);
        // Choosing the gallery opens the explanation dialog, and confirming it leads to the system
        // request for READ_MEDIA_IMAGES.
        tapDialog(R.id.tv_confirm);
        answerPermission(acs, Manifest.permission.READ_MEDIA_IMAGES, true);
        File photo = photo();
        finishWith(acs, startedForResult(acs, MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo is compressed off the main thread, so the test waits for the callback
        // instead of asserting at once.
        waitFor("file for the page", () -> answered[0]);
        assertNotNull(chosen[0]);
        // The page gets the URI of a file that exists on disk.
        assertTrue(new File(chosen[0][0].getPath()).exists());

        // again, from the camera: a photo that its EXIF turns reaches the page upright, compressed
        answered[0] = false;
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, callback, null);
        idle();
        tapDialog(R.id.btn_capture);
        tapDialog(R.id.tv_confirm);
        answerPermission(acs, Manifest.permission.CAMERA, true);
        ShadowActivity.IntentForResult camera = startedForResult(acs, MediaStore.ACTION_IMAGE_CAPTURE);
        byte[] taken = MediaJobsTest.photo(64, 36, ExifInterface.ORIENTATION_ROTATE_90);
        // The camera writes to the EXTRA_OUTPUT URI the screen passed; registering a stream for
        // that URI makes the app read these bytes back as the taken photo.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(taken));
        finishWith(acs, camera, Activity.RESULT_OK, new Intent());
        waitFor("photo for the page", () -> answered[0]);
        File upright = new File(chosen[0][0].getPath());
        assertEquals(FileUtils.getImagesPath(), upright.getParentFile());
        BufferedImage image = ImageIO.read(upright);
        // The bytes are built from 64, 36 and ORIENTATION_ROTATE_90, and the result is 36 wide and
        // 64 tall: the turn was applied to the pixels. ImageIO reads the file directly, apart from
        // Android's decoder.
        assertEquals(36, image.getWidth());
        assertEquals(64, image.getHeight());
    }
}
