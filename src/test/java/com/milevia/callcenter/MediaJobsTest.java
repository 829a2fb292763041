/*
 * Tests the app's photo, image-viewer, plate-scan, module-activation and printer features the way
 * a web page reaches them: through the page's NativeAPI bridge, called from a worker thread. Each
 * test opens a home screen, calls a bridge method, then plays the part of the screens the bridge
 * opens, handing their results back to the caller. Test flags on AccountApi and PrinterManager are
 * static, so tests that set them reset them in finally blocks. freshProcess clears the OSS client
 * singleton before each test so no client carries over.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.device.PrinterManager;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.CameraActivity;
import com.milevia.callcenter.ui.CaptureOrGalleryActivity;
import com.milevia.callcenter.ui.HyperActivity;
import com.milevia.callcenter.ui.IdentifySettingActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.AliyunOSSUtil;
import com.milevia.callcenter.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import backend.AccountApi;
import backend.BackendServer;

/** Issue 13: attach a photo (J33), view an image (J34), plate scan (J35), plate-module activation (J36), print (J38). */
public class MediaJobsTest extends AppTestBase {

    /** The web view a page fragment shows. */
    private static WebView webView(Fragment f) {
        // Searches the fragment's whole view tree, so the web view may sit at any depth below the
        // root.
        return find(f.requireView());
    }

    /**
     * Depth-first search in child order: the first WebView met wins, and null comes back when the
     * tree holds none.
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

    /** The page calls window.NativeAPI.method(args): on a thread of the WebView's, not the main one. */
    private static void page(WebView w, String method, Object... args) throws Exception {
        // Finds the bridge object the web view registered as NativeAPI, then a public method
        // matching both the name and the argument count; if several match, the last one getMethods
        // lists is used.
        Object bridge = shadowOf(w).getJavascriptInterface("NativeAPI");
        Method m = null;
        for (Method each : bridge.getClass().getMethods()) {
            if (each.getName().equals(method) && each.getParameterCount() == args.length) m = each;
        }
        m.setAccessible(true);
        Method call = m;
        // A one-slot array holds the failure because the lambda cannot assign a local. Joining
        // before the check means the bridge call has fully returned, and its exception is rethrown
        // as an AssertionError so the test fails on it.
        Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        t.start();
        t.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
        // Runs whatever the bridge posted to the main thread, so its effects can be asserted right
        // after page returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    private static void handBack(Activity caller, Activity callee) {
        // Pops started-for-result intents until one names the callee's class; intents for other
        // screens found first are thrown away.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(callee.getClass().getName()));
        // Delivers the callee's own result code and intent; idling afterwards lets the caller's
        // follow-up work on the main thread run.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera JPEG of width x height pixels of noise, with the EXIF orientation given. */
    static byte[] photo(int width, int height, int orientation) throws Exception {
        // Random pixels make the JPEG large and hard to compress: 800x600 of noise passes the 100
        // KiB check in the gallery test. The fixed seed 1 gives the same pixels on every call.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        }
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(image, "jpg", f);
        // The EXIF tag is written after ImageIO has saved the image, then saveAttributes rewrites
        // the file, so the returned bytes carry the orientation.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(f.toPath());
    }

    /** The phone's back camera, as the camera service lists it. */
    private static void addCamera() {
        // Camera "0" reports backward-compatible capability, a sensor turned 90 degrees and a
        // 320x240 output size, both in general and for YUV_420_888, so the scan screens find a
        // size to open.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(320, 240)).addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).build());
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The page asks for a photo and the user picks the camera: the sheet, with the camera app asked. */
    private static CaptureOrGalleryActivity camera(WebView web) throws Exception {
        // The camera permission is granted before the tap, so the sheet goes on to the camera app
        // instead of asking for it.
        page(web, "captureOrVideo");
        CaptureOrGalleryActivity sheet = next(CaptureOrGalleryActivity.class);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(sheet, R.id.btn_capture);
        return sheet;
    }

    private static WebView webOf(FragmentActivity home, String fragmentTag) {
        return webView(home.getSupportFragmentManager().findFragmentByTag(fragmentTag));
    }

    /**
     * String.valueOf turns a missing script into the text "null", so startsWith and contains can
     * run before the page has been told anything.
     */
    private static String lastJs(WebView w) {
        return String.valueOf(shadowOf(w).getLastEvaluatedJavascript());
    }

    @Before
    public void freshProcess() throws Exception {
        // each test is a fresh start of the app: no OSS client built yet
        Field instance = AliyunOSSUtil.class.getDeclaredField("instance");
        // setAccessible allows writing a non-public field, and set with a null receiver works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        // the phone's shared storage (IdentifySettingActivity checks its all-files access to it)
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @Test
    public void photoTakenOnThePageIsTurnedCompressedAndUploaded() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        WebView web = webOf(home, "SaaSOverviewFragment");
        CaptureOrGalleryActivity sheet = camera(web);

        // the camera app: the photo it took is what the output uri the app gave it holds
        ShadowActivity.IntentForResult camera = shadowOf(sheet).getNextStartedActivityForResult();
        // The app must ask for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri; registering the JPEG
        // as what that uri reads stands for the camera app writing its photo there.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40x20 landscape frame tagged ROTATE_90: turned upright it becomes 20 wide and 40 high,
        // which the stored object is checked for below.
        byte[] photo = photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
        // An empty result intent is enough, as the photo reaches the app through the output uri
        // and not through the result data.
        shadowOf(sheet).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The sheet finishes once the photo is ready, and its result names the prepared file in
        // the app's images folder.
        waitFor("photo prepared", sheet::isFinishing);
        File prepared = new File(shadowOf(sheet).getResultIntent().getStringExtra("filePath"));
        assertEquals(FileUtils.getImagesPath(), prepared.getParentFile());
        handBack(home, sheet);

        waitFor("page told of the upload", () -> lastJs(web).startsWith("javascript:captureOrVideoCallback("));
        // The regex keeps only what lies between the callback's opening parenthesis and the final
        // one, which is the JSON the page receives.
        JSONObject told = new JSONObject(lastJs(web).replaceAll("^javascript:captureOrVideoCallback\\((.*)\\)$", "$1"));
        String key = told.getString("relativePath");
        assertTrue(key, key.startsWith(AppContants.ALIYUN_OBJKEY + "/"));
        // The address the page gets is the test OSS host and bucket followed by the object key and
        // then a query string.
        assertTrue(told.getString("absolutePath"), told.getString("absolutePath").startsWith("http://oss-test.example/saasops/" + key + "?"));
        // The first request the backend saw for the key must be the upload itself;
        // AccountApi.objects holds its body under host plus path.
        BackendServer.Request put = backend.received("/" + key).get(0);
        assertEquals("PUT", put.method);
        // stored upright: the camera's landscape frame turned as its EXIF says
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(AccountApi.objects.get(put.host + put.path)));
        assertEquals(20, stored.getWidth());
        assertEquals(40, stored.getHeight());
        // The prepared local file is deleted once the upload has been handled.
        assertFalse("local copy removed", prepared.exists());
    }

    @Test
    public void cancelledCameraGivesNoPhotoAndLeavesNoEmptyPicture() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        CaptureOrGalleryActivity sheet = camera(webOf(home, "SaaSOverviewFragment"));

        // the user backs out of the camera app: nothing was written to the output uri
        ShadowActivity.IntentForResult camera = shadowOf(sheet).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A cancelled capture comes back with no data. Idling for two seconds lets any delayed
        // main-thread work run before the checks.
        shadowOf(sheet).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the sheet stays for another choice, and the picture entry made for the camera is gone
        assertFalse(sheet.isFinishing());
        assertTrue(shadowOf(app().getContentResolver()).getDeletedUris().contains(output));
    }

    @Test
    public void pageLeftWhileItsPhotoUploadsStillLosesTheLocalCopy() throws Exception {
        // The latch holds the OSS upload on the backend until it is counted down; the finally
        // block clears it so later tests are not held.
        AccountApi.ossHold = new CountDownLatch(1);
        try {
            NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
            CaptureOrGalleryActivity sheet = camera(webOf(home, "SaaSOverviewFragment"));
            ShadowActivity.IntentForResult camera = shadowOf(sheet).getNextStartedActivityForResult();
            byte[] photo = photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
            shadowOf(app().getContentResolver()).registerInputStreamSupplier(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(photo));
            shadowOf(sheet).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            waitFor("photo prepared", sheet::isFinishing);
            File prepared = new File(shadowOf(sheet).getResultIntent().getStringExtra("filePath"));
            handBack(home, sheet);

            // the upload is on its way when the user leaves the home screen
            waitFor("upload sent", () -> backend.received.stream().anyMatch(r -> "PUT".equals(r.method)));
            // Finds the controller that built this home screen and takes it through pause, stop
            // and destroy while the upload is still blocked. Only then is the upload released, and
            // the local copy must still be deleted.
            built.stream().filter(c -> c.get() == home).findFirst().get().pause().stop().destroy();
            AccountApi.ossHold.countDown();
            waitFor("local copy removed", () -> !prepared.exists());
        } finally {
            AccountApi.ossHold = null;
        }
    }

    @Test
    public void refusedUploadIsShownAndThePageGetsNothing() throws Exception {
        // Makes the backend refuse the upload; reset in finally so other tests upload normally.
        AccountApi.ossRefuses = true;
        try {
            NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
            WebView web = webOf(home, "SaaSOverviewFragment");
            page(web, "captureOrVideo");
            CaptureOrGalleryActivity sheet = next(CaptureOrGalleryActivity.class);
            // Granting the image-read permission first lets the gallery tap go straight to the
            // photo picker.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            click(sheet, R.id.btn_gallery);

            // the photo picker hands back a picture larger than luban leaves as it is
            ShadowActivity.IntentForResult picker = shadowOf(sheet).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
            File picked = new File(app().getCacheDir(), "picked.jpg");
            Files.write(picked.toPath(), photo(800, 600, ExifInterface.ORIENTATION_NORMAL));
            // 100 * 1024 is 102400 bytes; the picked photo must be above this so compression is
            // applied to it.
            assertTrue(picked.length() > 100 * 1024);
            shadowOf(sheet).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            waitFor("photo compressed", sheet::isFinishing);
            File compressed = new File(shadowOf(sheet).getResultIntent().getStringExtra("filePath"));
            assertEquals(FileUtils.getImagesPath(), compressed.getParentFile());
            // The compressed copy must be smaller than what was picked, and it lands in the images
            // folder like a camera photo.
            assertTrue(compressed.length() < picked.length());
            handBack(home, sheet);

            // A refused upload ends in a toast: the PUT was still sent, yet the page is never
            // handed a callback.
            waitFor("refusal shown", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(backend.received.stream().anyMatch(r -> "PUT".equals(r.method)));
            assertFalse(lastJs(web).contains("captureOrVideoCallback"));
        } finally {
            AccountApi.ossRefuses = false;
        }
    }

    @Test
    public void pageShowsLocalFileUrlAndStoredObject() throws Exception {
        MainActivity main = home("callcenter", MainActivity.class);
        // Tapping the engineering tab brings up the fragment whose web view is used below.
        click(main, R.id.rb_engineering);
        WebView web = webOf(main, "EngineeringFragment");

        File local = new File(FileUtils.getImagesPath(), "local.jpg");
        Files.write(local.toPath(), photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
        // showFileDetail is tried with three forms of localPath in turn: a path on the phone, a
        // bare object key, and a full URL with a query.
        page(web, "showFileDetail", "{\"type\":\"1\",\"localPath\":\"" + local.getPath() + "\"}");
        PhotoViewActivity viewer = next(PhotoViewActivity.class);
        waitFor("local file shown", () -> ((ImageView) viewer.findViewById(R.id.photoview)).getDrawable() != null);

        // a picture uploaded earlier: the page names it by its object key
        String key = AppContants.ALIYUN_OBJKEY + "/shot.jpg";
        // Stores the object under host, bucket and key, the same form the upload test reads
        // uploads back from.
        AccountApi.objects.put("oss-test.example/saasops/" + key, photo(40, 20, ExifInterface.ORIENTATION_NORMAL));
        page(web, "showFileDetail", "{\"type\":\"1\",\"localPath\":\"" + key + "\"}");
        PhotoViewActivity stored = next(PhotoViewActivity.class);
        waitFor("stored object shown", () -> ((ImageView) stored.findViewById(R.id.photoview)).getDrawable() != null);
        assertEquals("GET", backend.received("/saasops/" + key).get(0).method);

        String url = "http://oss-test.example/saasops/" + key + "?v=2";
        page(web, "showFileDetail", "{\"type\":\"1\",\"localPath\":\"" + url + "\"}");
        PhotoViewActivity remote = next(PhotoViewActivity.class);
        waitFor("url shown", () -> ((ImageView) remote.findViewById(R.id.photoview)).getDrawable() != null);
        // Two GETs in all: one for the bare key and one for the URL; the local file caused none.
        assertEquals(2, backend.received("/saasops/" + key).size());
    }

    @Test
    public void viewerClosedBeforeTheStoredObjectsAddressIsFound() throws Exception {
        MainActivity main = home("callcenter", MainActivity.class);
        click(main, R.id.rb_engineering);
        WebView web = webOf(main, "EngineeringFragment");
        Thread[] lookup = new Thread[1];
        // the address lookup of a file not on the phone waits here (as for a slow start of the OSS
        // client) until the user has closed the viewer
        synchronized (AliyunOSSUtil.class) {
            page(web, "showFileDetail", "{\"type\":\"1\",\"localPath\":\"" + AppContants.ALIYUN_OBJKEY + "/gone.jpg\"}");
            next(PhotoViewActivity.class);
            // Looks through every live thread's stack for a frame of PhotoViewActivity's code,
            // which identifies the thread doing the lookup.
            waitFor("address lookup", () -> {
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    if (Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(PhotoViewActivity.class.getName()))) lookup[0] = t.getKey();
                }
                return lookup[0] != null;
            });
            // The last built controller is the viewer; it is destroyed while the lookup is still
            // blocked.
            built.get(built.size() - 1).pause().stop().destroy();
        }
        // Leaving the synchronized block lets the lookup finish; joining waits for it, and the
        // test passes if nothing throws afterwards.
        lookup[0].join();
        // the address arrives: nothing is loaded into the closed viewer, and the app goes on
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plateScanWithoutActivationSendsTheUserToTheModuleSettings() throws Exception {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        WebView web = webOf(acs, "fragmentOverview");
        // The camera is added before the bridge call, so the scan screen finds one when it starts.
        addCamera();
        page(web, "getLicensePlate");
        CameraActivity camera = next(CameraActivity.class);

        // Without activation the camera screen closes itself, shows the no-authorization string
        // and opens the module settings.
        waitFor("camera screen closes", camera::isFinishing);
        assertEquals(app().getString(R.string.failed_noAuth), ShadowToast.getTextOfLatestToast());
        next(IdentifySettingActivity.class);
        handBack(acs, camera);
        // This callback reaches the page through a loaded URL, not through evaluated script, hence
        // getLastLoadedUrl.
        assertEquals("javascript:openScannerErrorCallback()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plateScanOnSaasPageHandsNumberAndColourToThePage() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        WebView web = webOf(home, "SaaSOverviewFragment");
        addCamera();
        page(web, "getLicensePlate");
        HyperActivity scan = next(HyperActivity.class);

        // a camera frame without a plate: the recognizer finds none and the screen keeps scanning
        scan.prepareParsingResult(new YuvImage(new byte[64 * 48 * 3 / 2], ImageFormat.NV21, 64, 48, null), 64, 48, 90);
        assertFalse(scan.isFinishing());
        // Backing out still answers the page, with two empty strings for number and colour.
        click(scan, R.id.btn_back);
        handBack(home, scan);
        assertEquals("javascript:scanCarPlateCallback('','')", shadowOf(web).getLastLoadedUrl());

        // next time the recognizer reads a plate (the camera's part): the screen's answer reaches the page
        page(web, "getLicensePlate");
        // This time the test skips the scan screen and answers its request directly with RESULT_OK
        // and the number and colour extras.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HyperActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("number", "粤B12345").putExtra("color", "蓝色"));
        // Both values are quoted in single quotes inside the callback the page gets.
        assertEquals("javascript:scanCarPlateCallback('粤B12345','蓝色')", shadowOf(web).getLastLoadedUrl());
    }

    /** The view finder's surface comes up: the screen starts its camera. */
    private static void surfaceCreated(Activity scan) {
        SurfaceView finder = scan.findViewById(R.id.view_finder);
        // Calls every callback registered on the view finder's fake holder, as the platform does
        // when the surface comes up.
        for (SurfaceHolder.Callback c : shadowOf(finder).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(finder.getHolder());
    }

    @Test
    public void plateScanClosesWhenTheCameraCannotBeOpened() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        addCamera();
        page(webOf(home, "SaaSOverviewFragment"), "getLicensePlate");
        HyperActivity scan = next(HyperActivity.class);
        // the camera is gone by the time the screen opens it
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        Throwable[] crashed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Anything routed to the uncaught-exception handler of this thread is caught instead of
        // ending the run; the old handler comes back in finally.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashed[0] = e);
        try {
            surfaceCreated(scan);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertNull(crashed[0]);
        // With no crash recorded, the screen must have closed itself.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void flashTappedBeforeTheCameraIsReadyIsIgnored() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        addCamera();
        // Reporting a flash makes the flash control usable. It is tapped before surfaceCreated, so
        // no camera is open yet, and the screen must stay.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        page(webOf(home, "SaaSOverviewFragment"), "getLicensePlate");
        HyperActivity scan = next(HyperActivity.class);
        click(scan, R.id.btn_flash);
        assertFalse(scan.isFinishing());
    }

    @Test
    public void activationCodeIsRefusedAndTheModuleStaysOff() throws Exception {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        page(webOf(acs, "fragmentOverview"), "toPersonalCenter");
        MineActivity mine = next(MineActivity.class);
        click(mine, R.id.rl_change_mod);
        // MineActivity starts the settings screen, and its intent is taken from the application's
        // list of started activities.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(IdentifySettingActivity.class.getName(), opened.getComponent().getClassName());
        // setup takes the screen to resumed with the exact intent MineActivity sent.
        ActivityController<IdentifySettingActivity> screen = Robolectric.buildActivity(IdentifySettingActivity.class, opened).setup();
        IdentifySettingActivity settings = screen.get();

        Switch module = settings.findViewById(R.id.switch_identify);
        assertFalse(module.isChecked());
        click(settings, R.id.switch_identify);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_active).getVisibility());
        // Turning the switch on shows the activation row and hides btn_show.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_show).getVisibility());

        click(settings, R.id.btn_active);
        // An empty code is stopped with a toast before anything else is done.
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        // The code is typed with spaces at both ends, then submitted.
        type(settings, R.id.et_code, " AB12-CD34 ");
        click(settings, R.id.btn_active);
        assertEquals("激活失败，授权码输入错误，请检查授权码拼写是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(module.isChecked());
        // After the refusal the switch is off again and the activation row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_active).getVisibility());

        screen.pause().stop().destroy();
        // Destroying the screen must not leave the module saved as checked in the preferences.
        assertFalse(app().getSpUtil().getChecked());
    }

    @Test
    public void pagePrintsTextAndQrCode() throws Exception {
        NewSaaSActivity home = home("saasuser", NewSaaSActivity.class);
        WebView web = webOf(home, "SaaSOverviewFragment");
        // The printer's record lists are static, so they are cleared before anything is printed.
        PrinterManager.printedText.clear();
        PrinterManager.printedCodes.clear();
        // Each printer call answers the page with the code 0 through onPrinterCallback.
        page(web, "invokePrinter", "{\"method\":\"open\"}");
        assertEquals("javascript:onPrinterCallback(0)", lastJs(web));
        page(web, "invokePrinter", "{\"method\":\"printText\",\"texts\":[\"停车费 5.00元\",\"粤B12345\"],\"fontSize\":24}");
        assertEquals("javascript:onPrinterCallback(0)", lastJs(web));
        page(web, "invokePrinter", "{\"method\":\"printQrCode\",\"content\":\"https://pay.example/o/1\"}");
        assertEquals("javascript:onPrinterCallback(0)", lastJs(web));
        page(web, "invokePrinter", "{\"method\":\"feedPaper\",\"len\":80}");
        page(web, "invokePrinter", "{\"method\":\"close\"}");
        assertEquals("javascript:onPrinterCallback(0)", lastJs(web));
        // Lines are recorded in the order given, and the QR code is recorded as its content
        // string.
        assertEquals(Arrays.asList("停车费 5.00元", "粤B12345"), PrinterManager.printedText);
        assertEquals(Arrays.asList("https://pay.example/o/1"), PrinterManager.printedCodes);
    }
}
