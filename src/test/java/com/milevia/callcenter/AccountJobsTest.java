/*
 * Drives the app's account flows end to end under Robolectric, from the launcher through login,
 * registration, password reset and change, the Mine page, logout, session expiry and updating.
 * Each test works the screens through the base class's helpers. It then checks both what the user
 * sees (tip text, toasts, started activities, dialogs) and what the backend recorded:
 * backend.data, its received requests and AccountApi.sessions. The private helpers find users,
 * issued codes and shown dialogs, and perform the slide-check drag with coordinates taken from the
 * picture on screen.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONObject;
import com.milevia.callcenter.config.TokenWorker;
import com.milevia.callcenter.service.DownLoadService;
import com.milevia.callcenter.ui.ChangePwdActivity;
import com.milevia.callcenter.ui.FindPwdActivity;
import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.ui.RegisterActivity;
import com.milevia.callcenter.ui.SplashActivity;
import com.milevia.callcenter.ui.WebActivity;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.SlideCheckDialog;
import com.milevia.callcenter.widgets.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.AccountApi;

/** J2-J8: log in, register, password reset and change, log out and expiry, Mine, update. */
public class AccountJobsTest extends AppTestBase {

    /** Opens the app from its launcher without a session (agreement version known): the login screen. */
    private static LoginActivity openLogin() {
        // Stored before launch so the splash screen reads it when it starts.
        app().getSpUtil().setPrivacyVersion(2);
        launch(SplashActivity.class);
        return next(LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        // The agreement is clicked only while unselected, so calling logIn again on the same
        // screen doesn't toggle it back off.
        if (!login.findViewById(R.id.checkbox_save_zc).isSelected()) click(login, R.id.agree_zc);
        click(login, R.id.btn_login);
    }

    private static JSONObject user(String name) {
        // Linear search by userName; returns null when nobody matches, so a chained getString
        // would then throw NullPointerException.
        for (Object o : backend.data.getJSONArray("users")) {
            if (name.equals(((JSONObject) o).getString("userName"))) return (JSONObject) o;
        }
        return null;
    }

    /** The code the stand-in expects under a key starting with the prefix (what the user reads off the picture or phone). */
    private static String code(String prefix) {
        // One-element arrays let the lambda hand a value back, since lambdas can only capture
        // effectively final locals.
        String[] found = new String[1];
        waitFor("code " + prefix, () -> {
            for (String k : backend.data.getJSONObject("codes").keySet()) {
                // Every key is checked; when several start with the prefix, the one visited last
                // wins.
                if (k.startsWith(prefix)) found[0] = backend.data.getJSONObject("codes").getString(k);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Dialog> T shownDialog(Class<T> type) {
        Object[] found = new Object[1];
        waitFor("dialog " + type.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing count; if several match, the last one in the shown
                // list wins.
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The user drags the puzzle piece onto the gap of the slide check (picture pixels times the shown picture's scale). */
    private static void solveSlideCheck() {
        slide(0);
    }

    /** Drags the piece to the gap, missed by the given picture pixels. */
    private static void slide(int miss) {
        SlideCheckDialog slide = shownDialog(SlideCheckDialog.class);
        ImageView back = slide.findViewById(R.id.iv_bg);
        // the puzzle is there when the loading spinner is gone
        waitFor("puzzle", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Any visible CustomDialog keeps the wait going, whatever else is on screen.
                if (d instanceof CustomDialog && d.isShowing()) return false;
            }
            return back.getDrawable() instanceof BitmapDrawable;
        });
        // Requires iv_bg to have an explicit pixel width; MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // would give a negative scale. For a 600 px view over a 300 px bitmap, scale is 2.
        float scale = back.getLayoutParams().width / (float) ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth();
        // With scale 2 and an issued offset of 120, miss 0 gives a 240 px drag; miss 40 gives
        // (120+40)·2 = 320 px.
        float gap = (Integer.parseInt(code("slide:")) + miss) * scale;
        View handle = slide.findViewById(R.id.slide);
        long t = SystemClock.uptimeMillis();
        // The three events share downTime t and are spaced 100 ms apart, so the handle sees one
        // continuous drag starting at x 10.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + gap, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + gap, 10, 0));
        // The dialog must close after the release whether the piece fits or not; slide(40) also
        // goes through this check.
        assertFalse(slide.isShowing());
    }

    private static String toast() {
        // Only the latest toast is visible here, so the waits below test for the text they expect
        // rather than for any new toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The "我的" icon of the tab the home screen shows. */
    private static MineActivity openMine(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first visible fragment whose view holds img_mine is clicked; hidden tab
            // fragments are skipped.
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.img_mine) != null) {
                f.getView().findViewById(R.id.img_mine).performClick();
                break;
            }
        }
        return next(MineActivity.class);
    }

    /** The system hands an intent for a running singleTask activity to its onNewIntent. */
    private static void deliver(Activity running, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor("intent to " + type.getSimpleName(), () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            // Intents for other activities are taken off the queue and discarded while searching.
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        // onNewIntent is protected, so it is called through reflection with the intent that was
        // found.
        ReflectionHelpers.callInstanceMethod(Activity.class, running, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, started[0]));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order: the root itself is checked first, and the first match found
        // is returned.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void logInOpensTheHomeScreen() {
        LoginActivity login = openLogin();
        logIn(login, "callcenter", "Cc@123456");
        next(MainActivity.class);
        // The session map is keyed by the UID the app stored and must map it to the account that
        // logged in.
        assertEquals("callcenter", AccountApi.sessions.get(app().getSpUtil().getUID()));
        assertEquals("callcenter", app().getSpUtil().getUserName());
    }

    @Test
    public void loginIsRefusedWithTheReasonShown() {
        LoginActivity login = openLogin();
        // Each click shows only the first missing item, in this order: account, password,
        // agreement.
        click(login, R.id.btn_login);
        assertEquals("请输入账号", text(login, R.id.tv_tip));
        type(login, R.id.et_account, "callcenter");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", text(login, R.id.tv_tip));
        type(login, R.id.et_password, "Cc@123456");
        click(login, R.id.btn_login);
        assertEquals("请先阅读并同意隐私政策", text(login, R.id.tv_tip));
        // None of the three refused attempts may have reached the server.
        assertReceived("userLogin.do", 0);

        logIn(login, "callcenter", "Cc@000000");
        waitFor("server's reason", () -> "账号或密码错误".equals(text(login, R.id.tv_tip)));
        // A wrong password starts no screen and leaves the stored UID empty.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", app().getSpUtil().getUID());
    }

    @Test
    public void repeatedWrongPasswordsNeedTheSlideCheck() {
        LoginActivity login = openLogin();
        for (int i = 1; i <= 3; i++) {
            logIn(login, "callcenter", "Cc@00000" + i);
            // i is copied because the lambda needs an effectively final value.
            int tries = i;
            // Waiting for both the request count and the tip makes sure each refusal is handled
            // before the next attempt.
            waitFor("refusal " + i, () -> backend.received("userLogin.do").size() == tries && "账号或密码错误".equals(text(login, R.id.tv_tip)));
        }
        // The fourth attempt, even with the right password, is held back until the slide check
        // passes.
        logIn(login, "callcenter", "Cc@123456");
        waitFor("slide check asked", () -> "请完成滑动校验".equals(text(login, R.id.tv_tip)));
        solveSlideCheck();
        next(MainActivity.class);
        assertEquals("callcenter", AccountApi.sessions.get(app().getSpUtil().getUID()));
    }

    @Test
    public void registerWithImageAndSmsCodes() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, "13900000009");
        // The image code comes from the backend's codes under an "img:" key, and the SMS code
        // under the phone number.
        type(register, R.id.et_img_code, code("img:"));
        click(register, R.id.tv_get_code);
        waitFor("code sent", () -> "验证码已发送".equals(toast()));
        type(register, R.id.et_code, code("13900000009"));
        type(register, R.id.et_password, "Abcd1234");
        click(register, R.id.btn_register);
        waitFor("registered", register::isFinishing);
        assertEquals("注册成功，请登录", toast());
        // The backend's user record must now hold the password typed at registration.
        assertEquals("Abcd1234", user("13900000009").getString("password"));
    }

    @Test
    public void registerRefusesAKnownPhoneAndAWrongImageCode() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, "13800000001");
        type(register, R.id.et_img_code, code("img:"));
        click(register, R.id.tv_get_code);
        waitFor("phone refused", () -> "该手机号已注册".equals(toast()));
        // A known phone is refused before any SMS-code request goes out.
        assertReceived("getAuthCode.do", 0);

        type(register, R.id.et_phone, "13900000009");
        type(register, R.id.et_img_code, "abcd");
        click(register, R.id.tv_get_code);
        waitFor("image code refused", () -> "图形验证码错误".equals(toast()));
        // the used picture is replaced by a new one
        waitFor("new picture", () -> backend.received("getImageCode.do").size() == 2);
        // A refused image code must leave no SMS code issued for the phone.
        assertNull(backend.data.getJSONObject("codes").get("13900000009"));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSlideCheck() {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "callcenter");
        click(login, R.id.tv_forget_password);
        FindPwdActivity find = next(FindPwdActivity.class);
        // The phone shown belongs to the account typed on the login screen before leaving it.
        assertEquals("点击获取验证码将发送至手机号:13800000001", text(find, R.id.tv_phone));

        click(find, R.id.tv_get_code);
        // Here the slide check comes before the code is sent, unlike login, where it follows
        // repeated refusals.
        solveSlideCheck();
        waitFor("code sent", () -> "验证码已发送".equals(toast()));

        type(find, R.id.et_new_pwd1, "Reset2024x");
        type(find, R.id.et_new_pwd2, "Reset2024x");
        type(find, R.id.et_code, code("13800000001"));
        click(find, R.id.tv_confirm);
        waitFor("password set", find::isFinishing);
        assertEquals("Reset2024x", user("callcenter").getString("password"));

        // The same login screen is reused, since it stays under the password reset screen.
        logIn(login, "callcenter", "Reset2024x");
        next(MainActivity.class);
    }

    @Test
    public void changePasswordFromMineNeedsTheOldOne() {
        MainActivity main = home("callcenter", MainActivity.class);
        click(openMine(main), R.id.rl_change_pwd);
        ChangePwdActivity change = next(ChangePwdActivity.class);
        // A wrong old password must be refused and leave the stored password unchanged.
        type(change, R.id.et_old_pwd, "Cc@654321");
        type(change, R.id.et_new_pwd1, "Safer2024x");
        type(change, R.id.et_new_pwd2, "Safer2024x");
        click(change, R.id.btn_save);
        waitFor("old password refused", () -> "原密码错误".equals(toast()));
        assertEquals("Cc@123456", user("callcenter").getString("password"));

        type(change, R.id.et_old_pwd, "Cc@123456");
        click(change, R.id.btn_save);
        waitFor("changed", change::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("Safer2024x", user("callcenter").getString("password"));
    }

    @Test
    public void passwordResetRefusesAMissedSlideAndAWrongCode() {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "callcenter");
        click(login, R.id.tv_forget_password);
        FindPwdActivity find = next(FindPwdActivity.class);
        click(find, R.id.tv_get_code);
        // Misses the gap by 40 picture pixels, which the check must refuse.
        slide(40);
        waitFor("slide refused", () -> "滑动校验失败，请重新校验".equals(toast()));
        // the slide check comes again with a new puzzle
        solveSlideCheck();
        // Two puzzle requests: the refused one and the new one.
        assertReceived("generateVerifyCode.do", 2);
        waitFor("code sent", () -> "验证码已发送".equals(toast()));

        type(find, R.id.et_new_pwd1, "Reset2024x");
        type(find, R.id.et_new_pwd2, "Reset2024x");
        // Chooses a code sure to differ from the one issued: 111111 when 000000 was issued,
        // otherwise 000000.
        type(find, R.id.et_code, "000000".equals(code("13800000001")) ? "111111" : "000000");
        click(find, R.id.tv_confirm);
        waitFor("code refused", () -> "重设密码失败,请稍后重试".equals(toast()));
        assertFalse(find.isFinishing());
        assertEquals("Cc@123456", user("callcenter").getString("password"));
    }

    @Test
    public void leavingPasswordResetWhileTheCodeIsSentKeepsTheAppRunning() {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "callcenter");
        click(login, R.id.tv_forget_password);
        FindPwdActivity find = next(FindPwdActivity.class);
        click(find, R.id.tv_get_code);
        solveSlideCheck();
        // the toolbar's back arrow before the server answers: the page closes
        shadowOf(find).clickMenuItem(android.R.id.home);
        assertTrue(find.isFinishing());
        // The most recently built activity is taken through pause, stop and destroy before the
        // server answers.
        built.get(built.size() - 1).pause().stop().destroy();
        // The answer must still arrive and show its toast after the page is destroyed, and idling
        // the main looper afterwards must not crash or replace it.
        waitFor("code sent", () -> "验证码已发送".equals(toast()) && backend.received("sendMessage.do").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码已发送", toast());
    }

    @Test
    public void weakPasswordReminderLeadsToChangingIt() {
        // The backend now holds a weak password, so the app reminds the user after logging in.
        user("callcenter").put("password", "12345678");
        // Notification permission is granted up front, so no permission prompt is shown.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.checkbox_save_password)).setChecked(true);
        logIn(login, "callcenter", "12345678");
        next(MainActivity.class);
        // Ten seconds of main-looper time pass so that a delayed reminder dialog can show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shownDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangePwdActivity change = next(ChangePwdActivity.class);
        type(change, R.id.et_old_pwd, "12345678");
        type(change, R.id.et_new_pwd1, "Safer2024x");
        type(change, R.id.et_new_pwd2, "Safer2024x");
        click(change, R.id.btn_save);
        waitFor("changed", change::isFinishing);
        // the remembered password follows the change
        assertEquals("Safer2024x", app().getSpUtil().getUserPwd());
    }

    @Test
    public void mineShowsAccountVersionCacheAndPrivacyPage() throws Exception {
        File cached = new File(app().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes make the cache size shown nonzero before clearing.
            out.write(new byte[2048]);
        }
        MainActivity main = home("callcenter", MainActivity.class);
        MineActivity mine = openMine(main);
        assertEquals("callcenter", text(mine, R.id.tv_account));
        assertEquals("v1.0.0", text(mine, R.id.tv_version));
        waitFor("cache size", () -> text(mine, R.id.tv_cache_size).length() > 0);
        assertNotEquals("0k", text(mine, R.id.tv_cache_size));
        assertEquals(View.GONE, mine.findViewById(R.id.text_upda).getVisibility());

        click(mine, R.id.rl_clear_cache);
        waitFor("cache cleared", () -> "0k".equals(text(mine, R.id.tv_cache_size)));
        // Clearing must delete the file itself, not just reset the shown size.
        assertFalse(cached.exists());

        click(mine, R.id.rl_privacy_policy);
        WebActivity web = next(WebActivity.class);
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        // The privacy page URL must carry the session UID as a query parameter.
        assertEquals("http://test.example/privacy.html?UID=uid-callcenter", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logOutFromMineReturnsToLoginWithoutLoggingInAgain() {
        LoginActivity first = openLogin();
        ((CheckBox) first.findViewById(R.id.checkbox_save_password)).setChecked(true);
        logIn(first, "callcenter", "Cc@123456");
        MainActivity main = next(MainActivity.class);
        click(openMine(main), R.id.btn_exit);
        // Logging out clears the stored UID at once, before the home screen is replaced.
        assertEquals("", app().getSpUtil().getUID());
        deliver(main, MainActivity.class);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // the remembered password is filled in, but not sent until the user logs in
        assertEquals("Cc@123456", text(login, R.id.et_password));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one login request, the first; filling in the remembered password must not log in
        // again.
        assertReceived("userLogin.do", 1);
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        MainActivity main = home("callcenter", MainActivity.class);
        // Reaching the home screen must have enqueued exactly one unique work named keepToken.
        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("keepToken").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Removing the session on the backend side makes the next token check find it expired.
        AccountApi.sessions.remove(app().getSpUtil().getUID());

        // the periodic check comes due: the worker is made and run as WorkManager does it
        WorkerParameters params = new WorkerParameters(work.get(0).getId(), androidx.work.Data.EMPTY, work.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 1, 0, app().getWorkManagerConfiguration().getExecutor(), null,
                app().getWorkManagerConfiguration().getWorkerFactory(), null, null);
        Worker worker = (Worker) app().getWorkManagerConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(app(), TokenWorker.class.getName(), params);
        // doWork runs on the configured executor rather than on the test thread.
        app().getWorkManagerConfiguration().getExecutor().execute(worker::doWork);

        // The expired check restarts the home screen, which must hand over to login with the UID
        // cleared and the expiry toast shown.
        deliver(main, MainActivity.class);
        next(LoginActivity.class);
        assertEquals("", app().getSpUtil().getUID());
        assertEquals("授权过期，请重新登录", toast());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Raising the version code and name in the backend's update data makes the update check
        // report a newer version.
        backend.data.getJSONObject("update").getJSONObject("com.milevia.callcenter").put("version_code", 101);
        backend.data.getJSONObject("update").getJSONObject("com.milevia.callcenter").put("version_name", "1.0.1");
        home("callcenter", MainActivity.class);
        UpdateDialog update = shownDialog(UpdateDialog.class);
        assertEquals("发现新版本 1.0.1", ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
        update.findViewById(R.id.btn_update).performClick();

        Intent download = shadowOf(app()).getNextStartedService();
        // Other started services are skipped until the download service's intent comes up.
        while (!DownLoadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app()).getNextStartedService();
        }
        // The service is created and started by hand with that intent (flags 0, startId 1), so its
        // download runs in the test.
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // Activities started along the way are drained until one with ACTION_VIEW appears; the
        // assignment keeps that intent for the checks below.
        waitFor("install", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The install intent must carry the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is named after the new version code and lies in the app's external Downloads
        // directory.
        File apk = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "callcenter_101.apk");
        // The downloaded body, read back as UTF-8, must be exactly what the backend served.
        assertEquals("stand-in apk, version 101", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The new version code must also be stored in preferences.
        assertEquals(101, app().getSpUtil().getNewVersion());
    }
}
