/*
 * Robolectric tests drive the CP duty tab of AcsMainActivity as user cpuser against the in-process
 * backend, then check the requests and socket events it received, the views and toasts, and the
 * server's data. The steps build on each other in a set order: openDuty picks the first park,
 * signIn registers the websocket, and chooseLane selects a lane; correct runs all three for a
 * correction task. The duty's static flags and caches are reset before each test. hold and answer
 * replace one server route, which closeScreens puts back after the test.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.fragment.DutyFragment;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.OnCallActivity;
import com.milevia.callcenter.ui.SignActivity;
import com.milevia.callcenter.widgets.CpCorrectDialog;
import com.milevia.callcenter.widgets.DiscountDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.AccountApi;
import backend.BackendServer;
import backend.CallCentreApi;

/** J25-J31: the CP duty tab of Acs (user cpuser). */
public class DutyJobsTest extends AppTestBase {

    /**
     * The Acs screen opened by openDuty; every helper that reads its views needs openDuty to have
     * run first.
     */
    private AcsMainActivity acs;
    /**
     * The one path swapped by hold or answer, with its previous handler kept beside it so
     * closeScreens can restore it. There is only one pair, so a test swaps at most one path; a
     * second call would overwrite the saved handler.
     */
    private String heldPath;
    private BackendServer.Route heldRoute;

    /**
     * Statics outlive a test in the same JVM, so flags set by sign-in, correction or a call would
     * otherwise leak into the next test.
     */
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
        // Puts back the server's usual handler so later tests are not slowed or failed by this
        // test's route; null when nothing was swapped.
        if (heldPath != null) backend.route(heldPath, heldRoute);
        // closing Acs lets the duty drop its websocket and subscriptions
        for (ActivityController<?> c : built) {
            // Only Acs screens still alive are torn down; a test that already destroyed its screen
            // (leavingTheDutyDuringACorrectionSession) is skipped by the isDestroyed check.
            if (c.get() instanceof AcsMainActivity && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** The stand-in's answers on the path wait until the returned latch opens (a slow server). */
    @SuppressWarnings("unchecked")
    private CountDownLatch hold(String path) throws Exception {
        // The server keeps its routes in a private map, read by reflection only to save the
        // handler currently on the path.
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        heldPath = path;
        // Saved before the route is replaced, so the wrapper below can delegate to it and
        // closeScreens can restore it.
        heldRoute = ((Map<String, BackendServer.Route>) routes.get(backend)).get(path);
        CountDownLatch open = new CountDownLatch(1);
        backend.route(path, r -> {
            // Each request on the path blocks its server thread here; the 15 s cap means a test
            // that never opens the latch still gets normal answers, only late, and the await
            // result is ignored.
            open.await(15, TimeUnit.SECONDS);
            return heldRoute.handle(r);
        });
        // The caller releases every waiting request and all later ones with a single countDown.
        return open;
    }

    /** The stand-in answers on the path with the given route until the test ends. */
    @SuppressWarnings("unchecked")
    private void answer(String path, BackendServer.Route route) throws Exception {
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        heldPath = path;
        // The saved handler is kept only for restoring; unlike hold, the given route replaces it
        // completely and never calls it.
        heldRoute = ((Map<String, BackendServer.Route>) routes.get(backend)).get(path);
        backend.route(path, route);
    }

    /** Opens the duty tab of a fresh cpuser session; the first park is shown. */
    private void openDuty() {
        acs = home("cpuser", AcsMainActivity.class);
        click(acs, R.id.rb_cp_duty);
        // The first park's name appearing proves the park list arrived and its first entry was
        // taken as the current park.
        waitFor("the parks", () -> text(acs, R.id.tv_parkname).equals("城南停车场"));
    }

    private void signIn() {
        // The same grants and tap as aRefusedSignInKeepsTheDutyClosed, so the two differ only in
        // whether the server session exists.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(next(SignActivity.class), R.id.tv_signin);
        // Sign-in counts as done only when both a room id is stored and the cover over the duty is
        // gone, not on the sign-in answer alone.
        waitFor("the websocket registration", () -> !app().getSpUtil().getRoomId().isEmpty()
                && acs.findViewById(R.id.fl_cover_bg).getVisibility() == View.GONE);
    }

    /** Lays the view out on a phone screen; the view showing the text, or null. */
    private static View shown(View root, String text) {
        // Width exactly 1080 and height up to 1920; a popup or dialog content may never have been
        // laid out, and views created during layout (such as list rows) exist only after this.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // Depth-first search for the first TextView whose whole text equals the given text;
        // partial matches do not count.
        return find(root, f -> f instanceof TextView && text.equals(((TextView) f).getText().toString()));
    }

    /** Clicks the text shown in the view. */
    private static void clickText(View root, String text) {
        View v = shown(root, text);
        assertNotNull("no " + text, v);
        // a tap on the text reaches the view that listens for it
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Runs the work the click posted to the main looper so its effects are visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order depth-first search returning the first match, children in index order; for a plain
     * View the loop condition fails at once, so only the view itself is tested.
     */
    private static View find(View v, Predicate<View> which) {
        if (which.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), which);
            if (f != null) return f;
        }
        return null;
    }

    private PopupWindow popup() {
        // The most recent popup the app showed: the park list, the lane list or the more menu,
        // depending on the last tap.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private void chooseLane(String lane) {
        click(acs, R.id.tv_lane_name);
        // The lane list may be shown before its lanes arrive, so both the popup and the wanted
        // lane's text are awaited.
        waitFor("the lane list", () -> popup().isShowing() && shown(popup().getContentView(), lane) != null);
        clickText(popup().getContentView(), lane);
        // The count covers every equipment request so far, so this wait proves a new request only
        // for the first lane chosen in a test.
        waitFor("the lane's camera", () -> backend.received("queryEquipmentsByPark.do").size() > 0);
    }

    private static JSONObject last(String pathEnd) {
        List<BackendServer.Request> l = backend.received(pathEnd);
        // The body of the newest request whose path ends as given; with none received, get(-1)
        // throws instead of returning null.
        return l.get(l.size() - 1).json();
    }

    private static JSONObject lastWs(String event) {
        List<JSONObject> l = backend.socket.received(event);
        // The same for websocket events: the newest one of the named event, throwing if there is
        // none.
        return l.get(l.size() - 1);
    }

    @Test
    public void parksAndLanes() throws Exception {
        openDuty();
        // The park list request carries the session's UID cookie, showing it was sent with the
        // cpuser login.
        assertEquals("uid-cpuser", backend.received("getParkingInfo.shtml").get(0).cookies.get("UID"));
        assertEquals("P1001", app().getSpUtil().getcarParkId());
        waitFor("the lanes of 城南", () -> backend.received("queryFrameworkResourceList.do").size() == 1);

        // another park: kept, handed to the overview page, its lanes loaded (slowly)
        CountDownLatch slowLanes = hold("/PortalParking/ParkEquipments/queryFrameworkResourceList.do");
        click(acs, R.id.tv_parkname);
        clickText(popup().getContentView(), "东湖停车场");
        assertEquals("东湖停车场", text(acs, R.id.tv_parkname));
        assertEquals("P1002", app().getSpUtil().getcarParkId());
        // The overview WebView receives the chosen park as JavaScript that writes carParkObj to
        // localStorage; the park id sits there inside an escaped JSON string, hence the escaped
        // quotes.
        String pushed = shadowOf((WebView) find(acs.getSupportFragmentManager().findFragmentByTag("fragmentOverview").getView(), v -> v instanceof WebView)).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("window.localStorage.setItem('carParkObj',") && pushed.contains("\\\"carParkId\\\":\\\"P1002\\\""));
        // The count grows when the request arrives, not when it is answered, so this passes while
        // the answer is still held.
        waitFor("the lanes of 东湖", () -> backend.received("queryFrameworkResourceList.do").size() == 2);
        assertEquals("P1002", backend.received("queryFrameworkResourceList.do").get(1).form.get("carParkId"));

        // the lane list tapped before they arrive lists the lanes of 东湖; a lane with a camera offers its monitor
        click(acs, R.id.tv_lane_name);
        // A third request for P1002 shows that the tap made while the lanes were outstanding asks
        // for them again instead of listing nothing or the old park's lanes.
        waitFor("the lanes asked again", () -> backend.received("queryFrameworkResourceList.do").size() == 3);
        assertEquals("P1002", backend.received("queryFrameworkResourceList.do").get(2).form.get("carParkId"));
        // Opening the latch answers both held requests; the list must then show a lane of 东湖.
        slowLanes.countDown();
        waitFor("the lane list", () -> popup().isShowing() && shown(popup().getContentView(), "东门出口") != null);
        clickText(popup().getContentView(), "东门出口");
        waitFor("the lane's camera", () -> backend.received("queryEquipmentsByPark.do").size() > 0);
        assertEquals("P1002", last("queryEquipmentsByPark.do").getString("carParkId"));
        waitFor("the monitor button", () -> acs.findViewById(R.id.tv_monitor).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStoredParkNoLongerInTheListGivesWayToTheFirst() {
        // the last session chose a park this account has lost since
        app().getSpUtil().setcarParkId("P0999");
        app().getSpUtil().setcarParkName("旧停车场");
        openDuty();
        // The unknown stored park is replaced by the first listed park, and the lanes are asked
        // for that park, not for P0999.
        assertEquals("P1001", app().getSpUtil().getcarParkId());
        waitFor("the lanes of 城南", () -> backend.received("queryFrameworkResourceList.do").size() == 1);
        assertEquals("P1001", backend.received("queryFrameworkResourceList.do").get(0).form.get("carParkId"));
    }

    @Test
    public void theLaneListOfAParkTheOverviewChoseButTheDutyLacks() throws Exception {
        openDuty();
        // the overview page offers a park the duty's list does not have (added to the account since)
        Object page = shadowOf((WebView) find(acs.getSupportFragmentManager().findFragmentByTag("fragmentOverview").getView(), v -> v instanceof WebView)).getJavascriptInterface("NativeAPI");
        Method choose = page.getClass().getMethod("globalSetCarParkData", String.class);
        choose.setAccessible(true);
        choose.invoke(page, "{\"carParkName\":\"新区停车场\",\"carParkId\":\"P1004\"}");
        // The park change is posted to the main looper, so it runs before the name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新区停车场", text(acs, R.id.tv_parkname));
        click(acs, R.id.tv_lane_name);
        // The server has no lanes for P1004, and the failure toast shows; the request is still
        // made with the page's park id.
        waitFor("the answer", () -> "获取通道信息失败".equals(ShadowToast.getTextOfLatestToast()));
        List<BackendServer.Request> asked = backend.received("queryFrameworkResourceList.do");
        assertEquals("P1004", asked.get(asked.size() - 1).form.get("carParkId"));
    }

    @Test
    public void anEmptyParkListSendsTheUserToLogin() {
        openDuty();
        // the session ends on the server; the app comes back to the front
        AccountApi.sessions.remove("uid-cpuser");
        built.get(built.size() - 1).pause().resume();
        next(LoginActivity.class);
        assertEquals("无车场权限", ShadowToast.getTextOfLatestToast());
        // The stored UID is cleared as well, so the login screen starts without the lost session.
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
        // All the account's parks joined by commas; the same string goes to the websocket
        // registration and to the correction polling as serialNo.
        assertEquals("P1001,P1002,P1003", record.getString("car_park_ids"));
        assertTrue(app().getSpUtil().hasSignin());
        assertEquals("P1001,P1002,P1003", lastWs("oncall").getJSONObject("data").getString("park_auth"));
        waitFor("correction polling", () -> backend.received("correct/queryList.do").size() > 0);
        assertEquals("P1001,P1002,P1003", last("correct/queryList.do").getString("serialNo"));
    }

    @Test
    public void aRefusedSignInKeepsTheDutyClosed() {
        openDuty();
        // Without a server session the sign-in request is refused, which drives the failure path.
        AccountApi.sessions.remove("uid-cpuser");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(next(SignActivity.class), R.id.tv_signin);
        waitFor("the answer", () -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().getSpUtil().hasSignin());
        // An empty room id means the websocket registration never happened.
        assertEquals("", app().getSpUtil().getRoomId()); // no websocket registration
        click(acs, R.id.tv_open);
        assertEquals("请签到", ShadowToast.getTextOfLatestToast());
    }

    private static int icon(View v) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared with R.drawable ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void laneMonitorFloatsGoesFullScreenAndMutes() {
        openDuty();
        signIn();
        chooseLane("南门入口");
        waitFor("the monitor button", () -> acs.findViewById(R.id.tv_monitor).getVisibility() == View.VISIBLE);
        click(acs, R.id.tv_monitor);
        View main = acs.findViewById(R.id.rl_player_container);
        PlayerView player = acs.findViewById(R.id.nodeplayerview);
        assertEquals(View.VISIBLE, main.getVisibility());
        // The player's current media item points at the stream of camera CAM1001, the camera of
        // 南门入口.
        assertEquals("rtmp://test.example/live/CAM1001", player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        waitFor("the play record", () -> backend.received("/pancam/flow/save").size() == 1);
        JSONObject start = last("/pancam/flow/save");
        // play_state 1 marks the start of viewing; the end record later sends 2 with the same
        // request_id, which links the pair.
        assertEquals("1", start.getString("play_state"));
        assertEquals("CAM1001", start.getString("serial_no"));

        // floating window, and back by tapping it
        click(acs, R.id.iv_float);
        assertEquals(View.GONE, main.getVisibility());
        // Floating moves the player view into draggroup and hides the main container; tapping the
        // player moves it back as the first child.
        assertEquals(player, ((ViewGroup) acs.findViewById(R.id.draggroup)).getChildAt(0));
        player.performClick();
        assertEquals(player, ((ViewGroup) main).getChildAt(0));

        // full screen: the mute button silences the stream and shows the mute icon
        click(acs, R.id.iv_full);
        ViewGroup full = acs.findViewById(R.id.fl_full);
        assertEquals(player, full.getChildAt(0));
        // Each mute tap toggles the volume between 0 and 1 and swaps the icon; three taps leave it
        // muted, and the main container's audio icon keeps that state after leaving full screen.
        assertEquals(R.drawable.ic_unmute, icon(acs.findViewById(R.id.iv_mute)));
        click(acs, R.id.iv_mute);
        assertEquals(0f, player.getPlayer().getVolume(), 0);
        assertEquals(R.drawable.ic_mute, icon(acs.findViewById(R.id.iv_mute)));
        click(acs, R.id.iv_mute);
        assertEquals(1f, player.getPlayer().getVolume(), 0);
        click(acs, R.id.iv_mute);
        click(acs, R.id.back_full);
        assertEquals(player, ((ViewGroup) main).getChildAt(0));
        assertEquals(R.drawable.ic_mute, icon(main.findViewById(R.id.iv_audio)));
        assertEquals(0f, player.getPlayer().getVolume(), 0);

        // closing ends the play record
        main.findViewById(R.id.iv_close1).performClick();
        waitFor("the end record", () -> backend.received("/pancam/flow/save").size() == 2);
        assertEquals("2", last("/pancam/flow/save").getString("play_state"));
        assertEquals(start.getString("request_id"), last("/pancam/flow/save").getString("request_id"));
        assertEquals(View.GONE, main.getVisibility());
    }

    @Test
    public void aFailingPlayRecordIsSentAgainOnlyAfterATickPeriod() throws Exception {
        openDuty();
        signIn();
        chooseLane("南门入口");
        waitFor("the monitor button", () -> acs.findViewById(R.id.tv_monitor).getVisibility() == View.VISIBLE);
        // Every play record now gets a failing answer from the server, so the first record cannot
        // be delivered.
        answer("/milevia-blessing-b/milevia-equipment/pancam/flow/save", r -> new Exception("record service down"));
        click(acs, R.id.tv_monitor);
        waitFor("the play record", () -> backend.received("/pancam/flow/save").size() == 1);
        long end = System.currentTimeMillis() + 1000;
        // A full second of real time with still one request shows that a failure does not trigger
        // an immediate resend.
        waitFor("a second of answers", () -> System.currentTimeMillis() > end);
        assertEquals(1, backend.received("/pancam/flow/save").size());
        // idleFor moves the paused main looper's clock, so a resend posted there with the
        // setting's delay (read as minutes) runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(app().getSpUtil().getSetting()));
        waitFor("the record sent again", () -> backend.received("/pancam/flow/save").size() == 2);
        assertEquals("1", last("/pancam/flow/save").getString("play_state"));
    }

    @Test
    public void remoteCallToTheLaneRobot() {
        openDuty();
        signIn();
        chooseLane("南门出口");
        click(acs, R.id.tv_remote);
        waitFor("the robot told to call", () -> backend.received("optWatch.do").size() == 1);
        JSONObject notify = last("optWatch.do");
        // The robot is told the room id from sign-in, the park, and R1002, the device of 南门出口.
        assertEquals(app().getSpUtil().getRoomId(), notify.getString("roomId"));
        assertEquals("P1001", notify.getString("carParkId"));
        assertEquals("R1002", notify.getString("laneNo"));
        OnCallActivity calling = next(OnCallActivity.class);
        assertEquals("通道:南门出口", text(calling, R.id.tv_channel));
        // On an outgoing call the accept button is hidden; only incoming calls offer it.
        assertEquals(View.GONE, calling.findViewById(R.id.btn_accept).getVisibility());

        // the robot joins: the call is taken at once (its media through WebRTC is not run here)
        String session = backend.socket.robotAnswer();
        assertNotNull(session);
        waitFor("the lane's vehicle", () -> text(acs, R.id.tv_plate).equals("京A12845"));
        assertTrue(AppContants.IS_RECEIVE_RTC);

        // the robot hangs up: the assistance is logged
        backend.socket.robotBye(session);
        waitFor("the assistance log", () -> backend.received("optAssistNotes.do").size() == 1);
        JSONObject log = last("optAssistNotes.do");
        System.out.println("== log " + log);
        assertEquals("2", log.getString("channelId"));
        assertEquals("京A12845", log.getString("plateNo"));
        assertEquals("P1001", log.getString("carParkId"));
        assertFalse(AppContants.IS_RECEIVE_RTC);
    }

    @Test
    public void callingTheLaneATaskChoseIsTakenWhenItsRobotJoins() {
        // correct opens the duty and signs in itself; the task's lane becomes the current lane
        // without a lane choice.
        correct("P1001", "2", "京A12845", "京A12345");
        assertEquals("南门出口", text(acs, R.id.tv_lane_name)); // chosen by the task, not by the operator
        click(acs, R.id.tv_remote);
        waitFor("the robot told to call", () -> backend.received("optWatch.do").size() == 1);
        next(OnCallActivity.class);
        String session = backend.socket.robotAnswer();
        assertNotNull(session);
        // Accepted means the socket's record of the session was updated, not just that the app set
        // its flag.
        waitFor("the call taken", () -> AppContants.IS_RECEIVE_RTC && "accepted".equals(backend.socket.sessions.get(session).getString("state")));
    }

    @Test
    public void anIncomingCallRingsAndCanBeRejected() {
        openDuty();
        signIn();
        // An incoming call for P1002 lane 2 switches the duty to 东湖 and the ringing screen names
        // that lane.
        String session = backend.socket.robotCall("P1002", "2", null);
        OnCallActivity ringing = next(OnCallActivity.class);
        assertEquals("通道:东门出口", text(ringing, R.id.tv_channel));
        assertEquals("东湖停车场", text(acs, R.id.tv_parkname));
        click(ringing, R.id.btn_reject);
        waitFor("the reject", () -> "rejected".equals(backend.socket.sessions.get(session).getString("state")));
        // The reject event carries the same session id the robot's call opened.
        assertEquals(session, lastWs("reject").getString("session_id"));
    }

    /** The duty's list laid out on a tall screen; the match row showing the plate. */
    private View row(String plate) {
        View list = acs.findViewById(R.id.recyclerView);
        // A fixed height of 6000 lets the list lay out enough rows for the match to be among its
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View r = ((ViewGroup) list).getChildAt(i);
            TextView t = r.findViewById(R.id.tv_plate);
            // Only rows holding a correct button count as match rows; other rows are skipped, and
            // the plate view is read only for those.
            if (r.findViewById(R.id.tv_correct) != null && plate.equals(t.getText().toString())) return r;
        }
        return null;
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // The first shown dialog of the type that is still showing, or null; dismissed dialogs
        // stay in the shadow list, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    private static JSONObject entry(String uuid) {
        // Looks the entry up in the server's data by uuid; null if no entry has it.
        for (Object o : backend.data.getJSONArray("entries")) if (uuid.equals(((JSONObject) o).getString("uuid"))) return (JSONObject) o;
        return null;
    }

    /**
     * A correction task waits when the operator signs in: the lane camera read `read`; the
     * operator links it to the entry of `entryPlate` (one of the matches shown).
     */
    private void correct(String park, String lane, String read, String entryPlate) {
        openDuty();
        // The task exists before sign-in, so the first correction poll after sign-in finds it.
        CallCentreApi.addCorrectionTask(park, lane, read);
        signIn();
        waitFor("the matches", () -> row(entryPlate) != null);
        assertEquals(read, text(acs, R.id.tv_plate));
        // The camera's read is also the plate the charging result was asked for.
        assertEquals(read, last("getCarinChargingResult.shtml").getString("licensePlateNumber"));
        clickText(row(entryPlate), "纠正");
        CpCorrectDialog confirm = dialog(CpCorrectDialog.class);
        assertEquals(read, ((TextView) confirm.findViewById(R.id.tv_plate1)).getText().toString());
        assertEquals(entryPlate, ((TextView) confirm.findViewById(R.id.tv_plate2)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Waiting for the success toast lets callers read the update request and entry data right
        // after this returns.
        waitFor("the correction", () -> "纠牌成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void plateCorrectionOfATask() {
        correct("P1001", "2", "京A12845", "京A12345");
        // The task's lane name is what the correction area shows.
        assertEquals("南门出口", text(acs, R.id.tv_park_name));
        JSONObject sent = last("updatePlateNo.do");
        assertEquals("P1001", sent.getString("carParkId"));
        // billingId and correctInPlateNo both carry the chosen entry's plate, plateNo the camera's
        // read, and mid the lane's device R1002.
        assertEquals("京A12345", sent.getString("billingId"));
        assertEquals("京A12345", sent.getString("correctInPlateNo"));
        assertEquals("京A12845", sent.getString("plateNo"));
        assertEquals("R1002", sent.getString("mid"));
        // The server applied the correction: entry E1001 now records the read plate on exit.
        assertEquals("京A12845", entry("E1001").getString("outPlateNo"));
        assertFalse(AppContants.IS_CORRECTING);
    }

    @Test
    public void plateCorrectionOfATaskWhoseLaneTheDutyHasNotListed() {
        openDuty();
        // Waiting until no HTTP call is running, then idling, settles the listed lanes before
        // R1003 is added, so the duty cannot have seen it.
        waitFor("the lanes of 城南", () -> backend.received("queryFrameworkResourceList.do").size() == 1
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // a lane the park got after its lanes were listed
        JSONObject lane = new JSONObject();
        lane.put("carParkId", "P1001");
        lane.put("laneId", "3");
        lane.put("laneName", "南门侧门");
        lane.put("mid", "R1003");
        lane.put("inOutType", "2");
        backend.data.getJSONArray("lanes").add(lane);
        CallCentreApi.addCorrectionTask("P1001", "R1003", "京A12845");
        signIn();
        waitFor("the matches", () -> row("京A12345") != null);
        // The lane name stays empty because the duty never listed R1003, yet the update below
        // still sends the task's mid.
        assertEquals("", text(acs, R.id.tv_lane_name));
        clickText(row("京A12345"), "纠正");
        dialog(CpCorrectDialog.class).findViewById(R.id.tv_confirm).performClick();
        waitFor("the correction", () -> "纠牌成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("R1003", last("updatePlateNo.do").getString("mid"));
    }

    @Test
    public void leavingTheDutyDuringACorrectionSession() {
        openDuty();
        CallCentreApi.addCorrectionTask("P1001", "2", "京A12845");
        signIn();
        waitFor("the task", () -> AppContants.IS_CORRECTING && text(acs, R.id.tv_plate).equals("京A12845"));
        for (ActivityController<?> c : built) {
            // Only the Acs screen is destroyed here; closeScreens later skips it as already
            // destroyed.
            if (c.get() == acs) c.pause().stop().destroy();
        }
        // the session's 120 s end comes after the page is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertReceived("correct/queryList.do", 1);
    }

    @Test
    public void feeReduction() throws Exception {
        // Held before correct so every right check waits, including the one made by the reduce
        // tap.
        CountDownLatch slowRight = hold("/SaaSCallCenter/managerBill/checkReductionAuth.do");
        correct("P1001", "2", "京A12845", "京A12345");
        clickText(row("京A12345"), "减免");
        // the reduction right comes slowly: the dialog waits for it
        waitFor("the right asked", () -> backend.received("checkReductionAuth.do").size() == 2);
        slowRight.countDown();
        waitFor("the reduction rules", () -> dialog(DiscountDialog.class) != null
                && ((Spinner) dialog(DiscountDialog.class).findViewById(R.id.spinner)).getAdapter() != null);
        assertFalse(ShadowToast.showedToast("该车场不能减免"));
        DiscountDialog reduce = dialog(DiscountDialog.class);
        Spinner rules = reduce.findViewById(R.id.spinner);
        // Position 1 is the first real rule, since position 0 is the prompt.
        assertEquals(5, rules.getAdapter().getCount()); // 请选择 and the rules of kinds 1-4
        rules.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        reduce.findViewById(R.id.tv_confirm).performClick();
        waitFor("the reduction", () -> !reduce.isShowing());
        JSONObject sent = last("modifyBill.do");
        assertEquals("P1001", sent.getString("pid"));
        assertEquals("京A12845", sent.getString("plate_no"));
        // The rule id D1 and the cashier id 9001 are the ones the server holds for P1001.
        assertEquals("D1", sent.getJSONObject("data").getString("discount_rule_source_id"));
        assertEquals(9001, sent.getJSONObject("data").getIntValue("discount_operator_source_id"));
        // The server applied the reduction to entry E1001 with a discount of 500.
        assertEquals(500, entry("E1001").getIntValue("discounted"));
    }

    @Test
    public void aParkWithoutTheRightIsToldSo() {
        // 东湖 has a cashier but may not reduce fees
        JSONObject cashier = new JSONObject();
        cashier.put("carParkId", "P1002");
        cashier.put("charge_user_id", 9002);
        backend.data.getJSONArray("cashiers").add(cashier);
        correct("P1002", "2", "鄂A66666", "鄂A66666");
        clickText(row("鄂A66666"), "减免");
        waitFor("the answer", () -> "该车场不能减免".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.received("checkReductionAuth.do").size() > 0);
        assertEquals(null, dialog(DiscountDialog.class));
        // The refusal stops the flow before the reduction rules are asked for.
        assertReceived("queryoptReductionActual.do", 0);
    }

    private JSONObject gateCommand(int count) {
        // Waits for the command numbered count and for its success toast, then clears toasts so
        // the next call cannot match this toast.
        waitFor("the gate command", () -> backend.received("OpenGateWayNoSerialNumber.shtml").size() == count);
        waitFor("its answer", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return last("OpenGateWayNoSerialNumber.shtml");
    }

    @Test
    public void gateCommands() {
        openDuty();
        signIn();
        chooseLane("南门出口");

        // open: the reasons come from the server, "其他" lets one be typed
        click(acs, R.id.tv_open);
        Dialog open = ShadowDialog.getLatestDialog();
        View reasons = open.findViewById(R.id.reason_recy);
        clickText(reasons, "长期车用户");
        // The confirm compares the current time with the stored click time; a click at this very
        // moment counts as too frequent and the dialog stays open.
        app().getSpUtil().setOnclickTime(System.currentTimeMillis()); // a click just before
        open.findViewById(R.id.tv_confirm).performClick();
        assertEquals("点击过于频繁", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isShowing());
        app().getSpUtil().setOnclickTime(System.currentTimeMillis() - 3000); // 3 s later
        open.findViewById(R.id.tv_confirm).performClick();
        // The accepted tap stores a fresh click time, so the immediate second tap is refused.
        open.findViewById(R.id.tv_confirm).performClick(); // tapped twice: the second is too soon
        assertEquals("点击过于频繁", ShadowToast.getTextOfLatestToast());
        JSONObject sent = gateCommand(1);
        // Once no HTTP call is running, exactly one command proves the refused taps sent nothing.
        waitFor("the answers", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertEquals(1, backend.received("OpenGateWayNoSerialNumber.shtml").size());
        assertEquals("P1001", sent.getString("parkNo"));
        assertEquals("2", sent.getString("channelId"));
        // openType is 2 for open; close sends 3 and emergency hold-open sends 0.
        assertEquals("2", sent.getString("openType"));
        assertEquals("长期车用户", sent.getString("textReason"));

        click(acs, R.id.tv_open);
        open = ShadowDialog.getLatestDialog();
        clickText(open.findViewById(R.id.reason_recy), "其他");
        ((TextView) open.findViewById(R.id.et_reason)).setText("车主有急事");
        app().getSpUtil().setOnclickTime(System.currentTimeMillis() - 3000); // 3 s after the first
        open.findViewById(R.id.tv_confirm).performClick();
        assertEquals("车主有急事", gateCommand(2).getString("textReason"));

        // close, after its confirmation
        click(acs, R.id.tv_close);
        Dialog other = ShadowDialog.getLatestDialog();
        assertEquals("是否遥控关闸", ((TextView) other.findViewById(R.id.rg_title)).getText().toString());
        other.findViewById(R.id.tv_confirm).performClick();
        sent = gateCommand(3);
        assertEquals("3", sent.getString("openType"));
        // The close command sends an empty reason, since its dialog offers none.
        assertEquals("", sent.getString("textReason"));

        // emergency: held open
        click(acs, R.id.tv_more);
        clickText(popup().getContentView(), "紧急常开");
        other = ShadowDialog.getLatestDialog();
        assertEquals("是否紧急常开", ((TextView) other.findViewById(R.id.rg_title)).getText().toString());
        other.findViewById(R.id.tv_confirm).performClick();
        assertEquals("0", gateCommand(4).getString("openType"));
        // The server logged one entry per gate command sent.
        assertEquals(4, backend.data.getJSONArray("gateLogs").size());

        // another park: no gate command until one of its lanes is chosen
        click(acs, R.id.tv_parkname);
        clickText(popup().getContentView(), "东湖停车场");
        click(acs, R.id.tv_open);
        // Switching parks leaves no lane chosen, so the open tap is refused locally and the
        // command count stays 4.
        assertEquals("请选择通道", ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.received("OpenGateWayNoSerialNumber.shtml").size());
    }
}
