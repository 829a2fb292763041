package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.fragment.DutyFragment;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.BackendServer;

/** J25-J31: the CP duty tab of Acs (user cpuser). */
public class DutyJobsTest extends AppTestBase {

    private AcsMainActivity acs;

    @Before
    public void freshDuty() {
        // the duty's flags and caches live in statics
        AppContants.IS_SIGNIN = false;
        AppContants.IS_CORRECTING = false;
        AppContants.IS_RECEIVE_RTC = false;
        DutyFragment.operatorMap.clear();
        DutyFragment.discountBeanMap.clear();
    }

    @After
    public void closeScreens() {
        // closing Acs lets the duty drop its websocket and subscriptions
        for (ActivityController<?> c : built) {
            if (c.get() instanceof AcsMainActivity && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Opens the duty tab of a fresh cpuser session; the first park is shown. */
    private void openDuty() {
        acs = home("cpuser", AcsMainActivity.class);
        click(acs, R.id.rb_cp_duty);
        waitFor("the parks", () -> text(acs, R.id.tv_parkname).equals("城南停车场"));
    }

    private void signIn() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(next(SignActivity.class), R.id.tv_signin);
        waitFor("the websocket registration", () -> !app().getSpUtil().getRoomId().isEmpty()
                && acs.findViewById(R.id.fl_cover_bg).getVisibility() == View.GONE);
    }

    /** Lays the view out on a phone screen and clicks the text shown in it. */
    private static void clickText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private void chooseLane(String lane) {
        click(acs, R.id.tv_lane_name);
        clickText(popup().getContentView(), lane);
        waitFor("the lane's camera", () -> backend.received("queryEquipmentsByPark.do").size() > 0);
    }

    private static JSONObject last(String pathEnd) {
        java.util.List<BackendServer.Request> l = backend.received(pathEnd);
        return l.get(l.size() - 1).json();
    }

    @Test
    public void parksAndLanes() {
        openDuty();
        assertEquals("uid-cpuser", backend.received("getParkingInfo.shtml").get(0).cookies.get("UID"));
        assertEquals("P1001", app().getSpUtil().getcarParkId());
        waitFor("the lanes of 城南", () -> backend.received("queryFrameworkResourceList.do").size() == 1);

        // another park: kept, handed to the overview page, its lanes loaded
        click(acs, R.id.tv_parkname);
        clickText(popup().getContentView(), "东湖停车场");
        assertEquals("东湖停车场", text(acs, R.id.tv_parkname));
        assertEquals("P1002", app().getSpUtil().getcarParkId());
        String pushed = shadowOf(webView(acs.getSupportFragmentManager().findFragmentByTag("fragmentOverview").getView())).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("window.localStorage.setItem('carParkObj',") && pushed.contains("\\\"carParkId\\\":\\\"P1002\\\""));
        waitFor("the lanes of 东湖", () -> backend.received("queryFrameworkResourceList.do").size() == 2);
        assertEquals("P1002", backend.received("queryFrameworkResourceList.do").get(1).form.get("carParkId"));

        // a lane with a camera offers its monitor
        chooseLane("东门出口");
        assertEquals("P1002", last("queryEquipmentsByPark.do").getString("carParkId"));
        waitFor("the monitor button", () -> acs.findViewById(R.id.tv_monitor).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEmptyParkListSendsTheUserToLogin() {
        acs = home("cpuser", AcsMainActivity.class);
        click(acs, R.id.rb_cp_duty);
        waitFor("the parks", () -> text(acs, R.id.tv_parkname).equals("城南停车场"));
        // the session ends on the server; the app comes back to the front
        AccountApi.sessions.remove("uid-cpuser");
        built.get(built.size() - 1).pause().resume();
        next(LoginActivity.class);
        assertEquals("无车场权限", ShadowToast.getTextOfLatestToast());
        assertEquals("", app().getSpUtil().getUID());
    }

    @Test
    public void signInStartsTheDuty() {
        openDuty();
        // before sign-in, the gate asks for it
        click(acs, R.id.tv_open);
        assertEquals("请签到", ShadowToast.getTextOfLatestToast());
        assertReceived("signIn.do", 0);

        signIn();
        JSONObject record = last("signIn.do");
        assertEquals("0", record.getString("operation_type"));
        assertEquals("cpuser", record.getString("customer_service_account"));
        assertEquals("P1001,P1002,P1003", record.getString("car_park_ids"));
        assertTrue(app().getSpUtil().hasSignin());
        assertEquals("P1001,P1002,P1003", backend.socket.received("oncall").get(0).getJSONObject("data").getString("park_auth"));
        waitFor("correction polling", () -> backend.received("correct/queryList.do").size() > 0);
        assertEquals("P1001,P1002,P1003", last("correct/queryList.do").getString("serialNo"));
    }

    @Test
    public void aRefusedSignInKeepsTheDutyClosed() {
        openDuty();
        AccountApi.sessions.remove("uid-cpuser");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(next(SignActivity.class), R.id.tv_signin);
        waitFor("the answer", () -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().getSpUtil().hasSignin());
        assertTrue(backend.socket.received("oncall").isEmpty());
        click(acs, R.id.tv_open);
        assertEquals("请签到", ShadowToast.getTextOfLatestToast());
    }
}
