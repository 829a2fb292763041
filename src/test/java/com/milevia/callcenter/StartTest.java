/*
 * Tests of the launch path from SplashActivity, each printing the screens it reaches. On first
 * start a privacy dialog appears: agreeing leads to LoginActivity and stores privacy version 2,
 * while cancelling finishes the splash without starting anything. A session that is already set up
 * opens MainActivity, and a UID the backend does not know sends the user back to login. show and
 * collect print the visible, non-empty texts of a window depth-first.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1: the start from the launcher; prints each screen it reaches (README's start command). */
public class StartTest extends AppTestBase {

    /** Prints the activity and the texts it shows. */
    static void show(Activity a) {
        StringBuilder sb = new StringBuilder("== ").append(a.getClass().getSimpleName()).append(':');
        collect(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void collect(View v, StringBuilder sb) {
        // Returning here also skips the whole subtree, so text inside a hidden container is never
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static Dialog privacyDialog() {
        // The latest dialog can be null or not yet showing until the splash puts it up, so both
        // conditions are polled.
        waitFor("privacy dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartShowsPrivacyAgreementThenLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        show(splash);
        Dialog dialog = privacyDialog();
        String content = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        System.out.println("== privacy dialog: " + content);
        assertTrue(content, content.contains("《隐私政策》"));
        dialog.findViewById(R.id.tv_agree).performClick();
        LoginActivity login = next(LoginActivity.class);
        show(login);
        // Agreeing is what stores privacy version 2; unknownSessionGoesToLogin presets the same
        // value to skip the dialog.
        assertEquals(2, app().getSpUtil().getPrivacyVersion());
    }

    @Test
    public void cancellingThePrivacyAgreementCloses() {
        SplashActivity splash = launch(SplashActivity.class);
        privacyDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        // A null next activity means cancelling closed the app without opening login.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void freshSessionOpensTheHomeScreenItsMenusAllow() {
        MainActivity main = home("callcenter", MainActivity.class);
        show(main);
        // The four entries come from the menus that the backend returns for callcenter's session.
        assertEquals(4, app().getSpUtil().getMenuAuth().size());
    }

    @Test
    public void unknownSessionGoesToLogin() {
        // Agreement, privacy version and a recent sign time are all preset, so the only reason
        // left to leave the splash for login is the UID, which AccountApi.user does not find in
        // its sessions.
        app().getSpUtil().setUID("uid-unknown");
        app().getSpUtil().setLastSignTime(System.currentTimeMillis());
        app().getSpUtil().setAgree(true);
        app().getSpUtil().setPrivacyVersion(2);
        launch(SplashActivity.class);
        next(LoginActivity.class);
    }
}
