/*
 * Drives the call-centre flows end to end. A seeded operator opens the home screen, switches to
 * the unattended tab and goes online over the WebSocket. The BackendServer's socket then sends the
 * lane robot's events: a call, an answer, a recall or a bye. Tests follow the app through shared
 * fields (index for the call-centre page, session for the current call, callWindow for the
 * OnCallActivity controller) and assert on what the server received over HTTP and the socket.
 * Timed behaviour is checked by moving the paused main looper's clock with advance and
 * waitAdvancing. serve replaces one server route for a test, and restoreRoute puts it back
 * afterwards.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.fragment.IndexFragment;
import com.milevia.callcenter.fragment.UnattendedOperationFragment;
import com.milevia.callcenter.ui.FullScreenActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.OnCallActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.widgets.EditPlateNoLayout;
import com.milevia.callcenter.widgets.RtspPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.BackendServer;

/** J13-J21: the call centre (unattended tab) of Main and NewSaaS against the backend stand-in. */
public class CallCentreJobsTest extends AppTestBase {

    /**
     * The IndexFragment inside the unattended tab, set by unattended(). Most view helpers below
     * read from it.
     */
    private IndexFragment index;
    /**
     * Session id that the socket assigned to the current robot call; state() looks the call up by
     * this id.
     */
    private String session;
    /**
     * Controller of the open call window, kept so that callWindowClosed can run its lifecycle
     * through to destroy.
     */
    private ActivityController<OnCallActivity> callWindow;

    @Before
    public void freshProcess() {
        // process-wide call flags start cleared, as in a new process
        AppContants.IS_RECEIVE_RTC = false;
        AppContants.IS_CORRECTING = false;
    }

    /**
     * Holds a single replacement: each serve() call overwrites both this field and replacedRoute.
     */
    private String replacedPath;
    private BackendServer.Route replacedRoute;

    /** The stand-in's route replaced by serve() is its own again after the test. */
    @After
    public void restoreRoute() {
        // Restores the original route only when serve() ran in this test. The system property is
        // cleared so that later tests get Robolectric's default activity contexts again.
        if (replacedPath != null) backend.route(replacedPath, replacedRoute);
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The stand-in answers on the path through the given route (which gets its own) until the test ends. */
    @SuppressWarnings("unchecked")
    private void serve(String path, Function<BackendServer.Route, BackendServer.Route> route) throws Exception {
        // routes is a private field of BackendServer. It is read by reflection to keep the path's
        // original route before replacing it.
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        replacedPath = path;
        replacedRoute = ((Map<String, BackendServer.Route>) routes.get(backend)).get(path);
        // The function receives the original route, so a replacement can delegate to it and alter
        // its answer, as the lane-list test does.
        backend.route(path, route.apply(replacedRoute));
    }

    // ---- driving the screens

    /** The unattended tab of a home screen with its first park selected. */
    private void unattended(Activity home, String tag, int tabButton) {
        // Switching tabs creates the tab's fragment, but its inner page appears later; hence the
        // two waits that follow.
        click(home, tabButton);
        UnattendedOperationFragment tab = (UnattendedOperationFragment) ((androidx.fragment.app.FragmentActivity) home)
                .getSupportFragmentManager().findFragmentByTag(tag);
        waitFor("call-centre page", () -> tab.remoteAssistanceFragment != null && tab.remoteAssistanceFragment.getView() != null);
        index = tab.remoteAssistanceFragment;
        // The page counts as ready once the first park's name fills the park field. The lane and
        // call helpers assume that park is selected.
        waitFor("first park selected", () -> "城南停车场".equals(text(index, R.id.et_park_name)));
    }

    /** Main of the call-centre user, on its unattended tab. */
    private MainActivity mainCallCentre() {
        // The callcenter seed user, whose menus lead to MainActivity.
        MainActivity main = home("callcenter", MainActivity.class);
        unattended(main, "UnattendedOperationFragment", R.id.rb_unattended_operation);
        return main;
    }

    private static View view(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertNotNull(f.getResources().getResourceEntryName(id), v);
        return v;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private static boolean shown(Fragment f, int id) {
        return view(f, id).getVisibility() == View.VISIBLE;
    }

    /**
     * Fails when the view has no click listener, since performClick then returns false. Afterwards
     * the main looper runs the work the click posted.
     */
    private static void tap(View v) {
        assertNotNull(v);
        assertTrue("not clickable: " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing exactly this text under root, or null. */
    private static TextView find(View root, String text) {
        // Depth-first search in child order that matches the full text only. The first match wins,
        // so the same text elsewhere in the tree is never reached.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Measures and lays out a window's content (popups and dialogs get no traversal here). */
    private static View laidOut(View c) {
        // 1080 px wide exactly and at most 1920 px high. RecyclerView creates its item views only
        // during layout, so lists inside popups and dialogs have no rows until this runs.
        c.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
        return c;
    }

    /** The content of the popup window showing now. */
    private static View popup() {
        // Only the most recent popup is visible here. keys() calls this again for every key
        // because a tap can replace the keyboard popup.
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        assertTrue("no popup showing", p != null && p.isShowing());
        return laidOut(p.getContentView());
    }

    private static Dialog dialog() {
        // Waits instead of checking once, because the dialog may be shown from a callback that
        // arrives after the tap.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps keys of the plate keyboard showing now, one popup after another. */
    private static void keys(String... keys) {
        for (String k : keys) tap(find(popup(), k));
    }

    /** Picks a lane of the current park from the lane popup. */
    private void chooseLane(String name) {
        // the lanes' answer is handed to the page before the operator opens the lane list
        waitFor("answers delivered", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs the callbacks that the finished calls posted to the main looper, including the one
        // that stores the lane list.
        shadowOf(Looper.getMainLooper()).idle();
        tap(view(index, R.id.tv_lane_name1));
        tap(find(popup(), name));
        // The chosen lane's name must now show in the lane field, proving the popup's choice
        // reached the page.
        assertEquals(name, text(index, R.id.tv_lane_name1));
    }

    private void goOnline() {
        tap(view(index, R.id.btn_online));
        // Waits for both the call button and a non-empty saved room id; only then do the tests
        // treat the operator as online.
        waitFor("online controls", () -> shown(index, R.id.btn_oncall) && !app().getSpUtil().getRoomId().isEmpty());
    }

    /** Activities the app started, oldest first, not yet taken by the test. */
    private final List<Intent> launched = new ArrayList<>();

    private void forgetStarted() {
        // Drops earlier starts so that started() only sees what the next action causes.
        shadowOf(app()).clearNextStartedActivities();
        launched.clear();
    }

    /** Waits until the app starts an activity of the given class; returns its intent. */
    private Intent started(Class<?> type) {
        Intent[] got = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            List<Intent> latestFirst = new ArrayList<>();
            Intent it;
            while ((it = shadowOf(app()).getNextStartedActivity()) != null) latestFirst.add(0, it);
            launched.addAll(latestFirst);
            for (Intent i : launched) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    // Returns right after removing, so the loop never continues over the modified
                    // list. The oldest matching start is the one taken.
                    launched.remove(i);
                    got[0] = i;
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The lane robot calls in; returns the call window the app opens for it. */
    private OnCallActivity robotCalls(String park, String lane, String plate) {
        forgetStarted();
        // robotCall returns null when no operator is registered on the socket for that lane, which
        // the assertion reports.
        session = backend.socket.robotCall(park, lane, plate);
        assertNotNull("nobody online for " + lane, session);
        // The app asks for the call window to open. The test builds it from the app's own intent
        // so that the window runs with the app's extras.
        return callWindow(started(OnCallActivity.class));
    }

    private OnCallActivity callWindow(Intent intent) {
        callWindow = Robolectric.buildActivity(OnCallActivity.class, intent).setup();
        return callWindow.get();
    }

    /** The call window has finished; the system destroys it (its receiver goes with it). */
    private void callWindowClosed() {
        // isFinishing shows that the app called finish(). The controller then runs the remaining
        // lifecycle, which Robolectric does not do by itself.
        assertTrue("call window still open", callWindow.get().isFinishing());
        callWindow.pause().stop().destroy();
    }

    private List<JSONObject> ws(String event) {
        return backend.socket.received(event);
    }

    private String state() {
        // The server's state string for the current call; the tests check for accepted, rejected
        // and ended.
        return backend.socket.sessions.get(session).getString("state");
    }

    /** The operator answers (camera and microphone granted); WebRTC media then starts natively. */
    private void answer(OnCallActivity call) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tap(call.findViewById(R.id.btn_accept));
        // Accepting closes the call window and swaps the call button for the hang-up control,
        // which the lines below check.
        waitFor("accept", () -> "accepted".equals(state()));
        callWindowClosed();
        assertTrue(shown(index, R.id.iv_hangup));
        assertFalse(shown(index, R.id.btn_oncall));
    }

    private static List<BackendServer.Request> got(String pathEnd) {
        return backend.received(pathEnd);
    }

    private static JSONObject body(String pathEnd, int i) {
        // Body of the i-th request whose path ends with pathEnd, in arrival order, parsed as JSON.
        return got(pathEnd).get(i).json();
    }

    /** An entry record of the stand-in by uuid. */
    private static JSONObject entry(String uuid) {
        // get() throws when no entry has this uuid, which fails the test.
        return backend.data.getJSONArray("entries").stream().map(o -> (JSONObject) o)
                .filter(e -> uuid.equals(e.getString("uuid"))).findFirst().get();
    }

    private static void advance(int seconds) {
        // Moves the paused looper's clock and runs every message that falls due on the way. For
        // example, advance(31) fires a 30 s timeout that was posted before the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Like waitFor, with the app's clock moving one second a step (for its delayed messages). */
    private static void waitAdvancing(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each pass advances the app's clock by one second before checking. Delayed work such
            // as a 5 s reconnect therefore fires within a few passes, while network answers still
            // arrive in wall time.
            advance(1);
            return condition.getAsBoolean();
        });
    }

    private Fragment first() {
        // The child fragment in fl_first holds the vehicle record and the plate correction.
        return index.getChildFragmentManager().findFragmentById(R.id.fl_first);
    }

    private Fragment next() {
        // The child fragment in fl_next holds the gate and screenshot actions.
        return index.getChildFragmentManager().findFragmentById(R.id.fl_next);
    }

    /** Waits for the vehicle record the app loads for the call (plate, fees). */
    private void record(String billingPlate) {
        // The record counts as complete only when the billed plate is shown and the unpaid amount
        // carries its currency sign, meaning the fees have arrived too.
        waitFor("vehicle record", () -> billingPlate.equals(text(first(), R.id.tv_temp_plateNo))
                && text(first(), R.id.tv_no_paid).startsWith("￥"));
    }

    /** A slow upward drag on a list (scrolls, then stops without a fling). */
    private static void drag(View v) {
        // The press starts 5 px above the bottom edge. It moves 100 px up two seconds later and
        // lifts at the same spot two seconds after that, so the velocity stays below a fling and
        // the list moves only by the drag.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- J13

    @Test
    public void j13_parksLoadTheInParkTabAppearsSearchFiltersAndALaneIsChosen() {
        mainCallCentre();
        UnattendedOperationFragment tab = (UnattendedOperationFragment) index.getParentFragment();
        // The park count is asked for with field is_recognition_twice; the second tab, checked
        // next, depends on that answer.
        assertEquals("is_recognition_twice", body("countCarpark.do", 0).getString("field_name"));
        TabLayout tabs = tab.getView().findViewById(R.id.mTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("场内纠牌", tabs.getTabAt(1).getText().toString());

        // the operator taps the park field and types part of a name
        View field = view(index, R.id.et_park_name);
        // Focusing the park field opens the park list with every park, three in the server data.
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) view(index, R.id.recyclerView);
        assertTrue(list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        // a bracket in the typed name is only a character: no park has it
        ((TextView) field).setText("东湖(");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        ((TextView) field).setText("东湖");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the one park whose name contains the typed text remains.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(find(list, "东湖停车场"));
        assertEquals("东湖停车场", text(index, R.id.et_park_name));
        assertEquals(View.GONE, list.getVisibility());
        // Selecting a park requests its lanes with the park id P1002 as carParkId; chooseLane
        // depends on that answer.
        waitFor("lanes of P1002", () -> got("queryFrameworkResourceList.do").stream().anyMatch(r -> "P1002".equals(r.param("carParkId"))));
        chooseLane("东门出口");
    }

    @Test
    public void j13_theInParkTabGoesWhenNoParkIsConfiguredForItAnyMore() {
        mainCallCentre();
        UnattendedOperationFragment tab = (UnattendedOperationFragment) index.getParentFragment();
        TabLayout tabs = tab.getView().findViewById(R.id.mTabLayout);
        assertEquals(2, tabs.getTabCount());
        // On the server, every park is switched off for the in-park tab before the refresh.
        for (Object p : backend.data.getJSONArray("parks")) ((JSONObject) p).put("is_recognition_twice", "0");
        // Counted first, so the wait looks for exactly one new park-list request.
        int parkLists = got("autoComplete.do").size();
        tap(view(tab, R.id.img_refresh));
        waitFor("park list asked again", () -> got("autoComplete.do").size() == parkLists + 1);
        // its answer handled
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        // With no park left for it, the in-park tab is removed and one tab remains.
        assertEquals(1, tabs.getTabCount());
    }

    // ---- J14

    @Test
    public void j14_leavingWhileGoingOnlineLeavesNoOperatorOnTheSocket() throws Exception {
        MainActivity main = mainCallCentre();
        // Connections carrying an attachment are the ones the server registered for an operator;
        // they are counted before going online.
        long registered = backend.socket.getConnections().stream().filter(c -> c.getAttachment() != null).count();
        tap(view(index, R.id.btn_online));
        // the operator leaves the home screen before the socket has opened
        built.stream().filter(c -> c.get() == main).findFirst().get().pause().stop().destroy();
        // Real time for the socket to open on its own threads. A registration made after destroy
        // would raise the count below.
        Thread.sleep(3000);
        assertEquals(registered, backend.socket.getConnections().stream().filter(c -> c.getAttachment() != null).count());
    }

    @Test
    public void j14_goingOnlineRegistersOnTheSocketAndGoingOfflineSignsOut() {
        mainCallCentre();
        // The offline layout shows until goOnline completes.
        assertTrue(shown(index, R.id.rl_offline));
        goOnline();
        String room = app().getSpUtil().getRoomId();
        assertNotNull("registered room", backend.socket.room(room));
        // The first oncall event is the registration, sent with role service and the operator's id
        // and name.
        JSONObject reg = ws("oncall").get(0), data = reg.getJSONObject("data");
        assertEquals("service", reg.getString("role"));
        assertEquals(10001, data.getIntValue("user_id"));
        assertEquals("值守员小王", data.getString("user_name"));
        JSONObject signIn = body("signIn.do", 0);
        assertEquals("0", signIn.getString("operation_type"));
        assertEquals("callcenter", signIn.getString("customer_service_account"));
        // The parks in the sign-in request are the same list that the socket registration carries.
        assertEquals(data.getString("park_auth"), signIn.getString("car_park_ids"));
        assertTrue(data.getString("park_auth").startsWith("P1001,P1002"));
        assertFalse(shown(index, R.id.rl_offline));

        tap(view(index, R.id.btn_offline));
        // Going offline does two things: it signs out with a second signIn.do request and closes
        // the socket, so the room disappears.
        waitFor("sign-out and socket closed", () -> got("signIn.do").size() == 2 && backend.socket.room(room) == null);
        assertEquals("1", body("signIn.do", 1).getString("operation_type"));
        assertTrue(shown(index, R.id.rl_offline));
        assertFalse(shown(index, R.id.btn_oncall));
    }

    // ---- J15 (NewSaaS)

    @Test
    public void j15_callingALaneRobotBringsItIntoTheCall() {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        unattended(saas, "SaaSDutyFragment", R.id.rb_duty);
        goOnline();
        tap(view(index, R.id.btn_oncall)); // no lane chosen yet: nothing is sent
        chooseLane("南门入口");
        tap(view(index, R.id.btn_oncall));
        // The call request goes over HTTP with the room the operator registered, so the robot can
        // join that room.
        waitFor("robot notified", () -> got("optWatch.do").size() == 1);
        JSONObject notify = body("optWatch.do", 0);
        assertEquals(app().getSpUtil().getRoomId(), notify.getString("roomId"));
        assertEquals("P1001", notify.getString("carParkId"));
        assertEquals("R1001", notify.getString("laneNo"));
        waitFor("calling animation", () -> shown(index, R.id.iv_anim_oncall));

        // the operator looks at another tab meanwhile; the robot answers by joining the room
        click(saas, R.id.rb_mine);
        forgetStarted();
        session = backend.socket.robotAnswer();
        assertNotNull(session);
        // When the robot joins, the app starts its home screen again with handler_rtc set. The
        // test delivers that intent to the running activity, as the system would.
        Intent home = started(NewSaaSActivity.class);
        assertTrue(home.getBooleanExtra("handler_rtc", false));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(saas, home);
        // onNewIntent brings the duty tab back from the tab the operator had switched to.
        assertEquals(R.id.rb_duty, ((android.widget.RadioGroup) saas.findViewById(R.id.bottom_nav)).getCheckedRadioButtonId());
        OnCallActivity call = callWindow(started(OnCallActivity.class));
        assertEquals("通道:南门入口", text(call, R.id.tv_channel));
        // Still one request, so answering did not send the call again.
        assertEquals(1, got("optWatch.do").size());
    }

    // ---- J16

    @Test
    public void j16_anIncomingCallOpensOnTheBlurredScreenAndIsRejectedOrTimesOut() {
        mainCallCentre();
        goOnline();
        OnCallActivity call = robotCalls("P1001", "R1002", null);
        // the call window's background is the blurred snapshot of the call-centre screen
        assertTrue(call.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertEquals("通道:南门出口", text(call, R.id.tv_channel));
        assertEquals("正在请求远程协助...", text(call, R.id.tv_state));
        assertEquals("南门出口", text(index, R.id.tv_lane_name1));
        // The ringing call's session is saved while it rings and cleared once it is rejected.
        assertEquals(session, app().getSpUtil().getSessionId());
        tap(call.findViewById(R.id.btn_reject));
        waitFor("reject", () -> "rejected".equals(state()));
        callWindowClosed();
        assertEquals("", app().getSpUtil().getSessionId());
        assertTrue(shown(index, R.id.btn_oncall));

        // a call nobody answers is rejected after 30 s and its window closes
        robotCalls("P1001", "R1002", null);
        // At 29 s the window is still open; the next two seconds cross the 30 s mark.
        advance(29);
        assertFalse(callWindow.get().isFinishing());
        advance(2);
        waitFor("answer timeout", () -> "rejected".equals(state()));
        callWindowClosed();
        // Both the rejection by tap and the timeout sent a reject event.
        assertEquals(2, ws("reject").size());
    }

    @Test
    public void j16_anAnsweredCallEndsWithTheRobotsByeAndIsLogged() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        // media: MainActivity.onAccept -> WebSocketRTCService.onAccept -> PeerConnectionClient, whose
        // native library does not load on this JVM; the signalling around it runs
        assertEquals(session, ws("accept").get(0).getString("session_id"));
        // The record shows the closest in-park plate, while the log below carries the plate the
        // lane read.
        record("京A12345");
        // The robot ends the call from its side.
        backend.socket.robotBye(session);
        waitFor("assistance log", () -> got("optAssistNotes.do").size() == 1);
        JSONObject log = body("optAssistNotes.do", 0);
        assertEquals("京A12845", log.getString("plateNo"));
        assertEquals("2", log.getString("channelId"));
        assertEquals("南门出口", log.getString("channelName"));
        assertEquals("P1001", log.getString("carParkId"));
        assertEquals("E1001", log.getString("uuid"));
        assertEquals("值守员小王", log.getString("assistor"));
        assertEquals("", app().getSpUtil().getSessionId());
        assertTrue(shown(index, R.id.btn_oncall));
        assertFalse(shown(index, R.id.iv_hangup));
    }

    @Test
    public void j16_aDroppedSocketRecallsTheSavedCallWhichGivesUpAfter120sWithoutMedia() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        String room = app().getSpUtil().getRoomId();
        // Close code 1006 is an abnormal closure without a close frame, which is how a lost
        // network appears.
        backend.socket.room(room).closeConnection(1006, "network lost");
        // the app reconnects 5 s later and asks for the saved call; the stand-in resumes it
        waitAdvancing("recall resumed", () -> ws("accept").size() == 2);
        // The recall names both the saved session and the operator's room.
        JSONObject recall = ws("recall").get(0);
        assertEquals(session, recall.getString("session_id"));
        assertEquals(room, recall.getString("room_id"));
        assertTrue(shown(index, R.id.iv_hangup));
        assertEquals(session, app().getSpUtil().getSessionId());

        // no media comes back here: two minutes later the app hangs up
        advance(121);
        // After the two minutes pass, the call ends on the server and the assistance log is sent.
        waitFor("hang-up", () -> "ended".equals(state()) && got("optAssistNotes.do").size() == 1);
        assertEquals("", app().getSpUtil().getSessionId());
        assertTrue(shown(index, R.id.btn_oncall));
    }

    @Test
    public void j16_theSocketDroppedJustBeforeTheRecallGivesUpStillReopens() {
        MainActivity main = mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        String room = app().getSpUtil().getRoomId();
        backend.socket.room(room).closeConnection(1006, "network lost");
        waitAdvancing("recall resumed", () -> ws("accept").size() == 2);

        // the network drops again shortly before the two minutes are up: its reconnect is due after them
        advance(116);
        // The second drop comes 116 s after the recall, so its 5 s reconnect falls due after the
        // two-minute limit.
        backend.socket.room(room).closeConnection(1006, "network lost");
        // The reconnect is a message with what 0 on the service's handler. Checking for it by
        // reflection shows it is queued before the clock moves.
        Handler rtc = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "webSocketService"), "mHandler");
        waitFor("reconnect pending", () -> rtc.hasMessages(0));
        // These five seconds cross the two-minute limit, which clears the saved call, and then
        // reach the reconnect.
        advance(5);
        assertEquals("", app().getSpUtil().getSessionId());
        // The socket still reopens even though the call it would have recalled is gone.
        waitAdvancing("socket reopened", () -> backend.socket.room(room) != null);
        assertTrue(shown(index, R.id.btn_oncall));
    }

    @Test
    public void j16_aRecallSelectsTheCallsLaneAgainBesideALaneDeviceWithoutItsData() throws Exception {
        // the park's devices start with an access device that carries no external data (no mid)
        serve("/PortalParking/ParkEquipments/queryFrameworkResourceList.do", lanes -> r -> {
            // Takes the original lane-list answer and puts an access device with no other fields
            // at the front of its data.
            JSONObject a = (JSONObject) lanes.handle(r);
            a.getJSONArray("data").add(0, new JSONObject().fluentPut("equipmentType", "access"));
            return a;
        });
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        backend.socket.room(app().getSpUtil().getRoomId()).closeConnection(1006, "network lost");
        waitAdvancing("recall resumed", () -> ws("accept").size() == 2);
        // After the recall, the call's lane is still selected even with the leading entry that has
        // no data.
        assertEquals("南门出口", text(index, R.id.tv_lane_name1));
    }

    @Test
    public void j16_aRecallForAnotherCallThanTheSavedOneIsRejected() {
        mainCallCentre();
        goOnline();
        robotCalls("P1001", "R1002", null); // not answered yet; its data is saved for a recall
        String room = app().getSpUtil().getRoomId();
        // Sent straight from the server's side, this recall names a session other than the ringing
        // one.
        backend.socket.room(room).send("{\"event\":\"recall\",\"session_id\":\"S-other\",\"room_id\":\"" + room + "\"}");
        waitFor("reject", () -> ws("reject").size() == 1);
        assertEquals("S-other", ws("reject").get(0).getString("session_id"));
        // The saved session is cleared as well, and nothing is accepted.
        assertEquals("", app().getSpUtil().getSessionId());
        assertEquals(0, ws("accept").size());
        assertFalse(shown(index, R.id.iv_hangup));
    }

    // ---- J17

    @Test
    public void j17_theVehicleRecordFeesAndLanePictureOfTheCall() {
        mainCallCentre();
        goOnline();
        // the exit robot of a park whose lanes are not loaded yet: the window opens after they are
        OnCallActivity call = robotCalls("P1002", "R2002", null);
        assertEquals("通道:东门出口", text(call, R.id.tv_channel));
        answer(call);
        record("鄂A66666");
        assertEquals("鄂A66666", text(first(), R.id.tv_old_plateno));
        assertEquals(entry("E2001").getString("crdtm"), text(first(), R.id.tv_in_time));
        // 130 min at 3 yuan an hour, 3 yuan paid (amounts arrive in cents)
        assertEquals("￥3.00", text(first(), R.id.tv_paid));
        assertEquals("￥6.00", text(first(), R.id.tv_no_paid));
        assertEquals("P1002", body("getPlateNoInfo.do", 0).getString("carParkId"));
        // the lane camera takes a picture for the record, which the screen shows 600 ms later
        waitAdvancing("lane picture", () -> shown(index, R.id.iv_screen));
        JSONObject upload = body("uploadImage.do", 0);
        assertEquals("E2001", upload.getString("uuid"));
        assertEquals("R2002", upload.getString("mid"));
        assertEquals("2", upload.getString("channelId"));
        forgetStarted();
        tap(view(index, R.id.iv_screen));
        // The picture URL names the park and the lane channel; the rest of it depends on the
        // upload.
        assertTrue(started(PhotoViewActivity.class).getStringExtra("imgurl").startsWith("http://test.example/images/cc/lane-P1002-2-"));
    }

    @Test
    public void j17_theCallWindowOpensWhenTheParksLanesCannotBeLoaded() throws Exception {
        mainCallCentre();
        goOnline();
        // Every lane-list request fails from now on; restoreRoute puts the route back after the
        // test.
        serve("/PortalParking/ParkEquipments/queryFrameworkResourceList.do", lanes -> r -> new Exception("lane service down"));
        OnCallActivity call = robotCalls("P1002", "R2002", null);
        // Without lane data the channel label stays at its prefix, and no dialog is left showing.
        assertEquals("通道:", text(call, R.id.tv_channel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- J18

    @Test
    public void j18_theRecordFoundForTheReadPlateIsCorrectedWithItsOwnColour() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1002", "R2002", null));
        record("鄂A66666"); // the read plate's own (yellow) record
        tap(view(first(), R.id.tv_correct));
        waitFor("correction", () -> got("updatePlateNo.do").size() == 1);
        JSONObject c = body("updatePlateNo.do", 0);
        // The correction keeps the plate colour of the record it was found with.
        assertEquals("鄂A66666", c.getString("correctInPlateNo"));
        assertEquals("2", c.getString("correctInPlateColor"));
        assertEquals("2", c.getString("inPlateColor"));
    }

    @Test
    public void j18_correctingThePlateWithATypedPlateAfterPaging() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        // the lane read 京A12845, which is not in the park: the closest record is shown
        record("京A12345");
        assertEquals("京A12845", body("getPlateNoInfo.do", 0).getString("plateNo"));
        tap(view(first(), R.id.iv_search));
        Dialog d = dialog();
        // The wait needs two requests to this path and the dialog laid out, so that its list rows
        // exist and can be searched by text.
        waitFor("in-park records", () -> got("getErrorPlateNoInfo.do").size() == 2 && find(laidOut(d.getWindow().getDecorView()), "京A12346") != null);
        RecyclerView list = d.findViewById(R.id.xrecyclerview);
        assertNotNull(find(list, "京A12345"));
        drag(list); // to the end of the list: the next page is asked for, and it is empty
        waitFor("page 2", () -> got("getErrorPlateNoInfo.do").size() == 3);
        // The request after the drag asks for page 2.
        assertEquals(2, body("getErrorPlateNoInfo.do", 2).getIntValue("curPage"));

        tap(d.findViewById(R.id.tv_sure)); // only the preset 浙A: refused
        assertEquals("请输入或选择车牌", ShadowToast.getTextOfLatestToast());
        // Opening the province keys starts typing at the province position.
        tap(d.findViewById(R.id.tv_province));
        keys("京", "A", "1", "2", "3", "4", "6");
        tap(d.findViewById(R.id.tv_sure));
        // Once the typed plate is taken, the dialog closes.
        waitFor("typed plate chosen", () -> "京A12346".equals(text(first(), R.id.tv_temp_plateNo)) && !d.isShowing());
        // The fourth request looks up the typed plate, starting again from page 1.
        JSONObject lookup = body("getErrorPlateNoInfo.do", 3);
        assertEquals("京A12346", lookup.getString("plateNo"));
        assertEquals(1, lookup.getIntValue("curPage"));
        waitFor("its fees", () -> "￥5.00".equals(text(first(), R.id.tv_no_paid)));

        tap(view(first(), R.id.tv_correct));
        waitFor("correction", () -> got("updatePlateNo.do").size() == 1);
        JSONObject c = body("updatePlateNo.do", 0);
        // The correction keeps the read plate as plateNo and sends the chosen plate as both
        // billingId and correctInPlateNo.
        assertEquals("京A12845", c.getString("plateNo"));
        assertEquals("京A12346", c.getString("billingId"));
        assertEquals("京A12346", c.getString("correctInPlateNo"));
        assertEquals("E1002", c.getString("uuid"));
        assertEquals("P1001", c.getString("carParkId"));
        waitFor("done", () -> "纠牌成功！".equals(ShadowToast.getTextOfLatestToast()));
        // On the server, the entry's exit plate is now the read plate.
        assertEquals("京A12845", entry("E1002").getString("outPlateNo"));
    }

    /** The next request on the path gets a server error; later ones are answered as usual. */
    private void failNext(String path) throws Exception {
        // Shared by the route across requests. getAndSet returns false only on the first request,
        // which throws; every later request returns true and goes to the original route.
        AtomicBoolean failed = new AtomicBoolean();
        serve(path, route -> r -> {
            if (failed.getAndSet(true)) return route.handle(r);
            throw new IOException("server error");
        });
    }

    private static void answersDelivered() {
        // No OkHttp call is still in flight; then the main looper runs the callbacks those calls
        // posted.
        waitFor("answers delivered", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call's plate-correction dialog with its in-park records, the one with lastPlate shown. */
    private Dialog correctPlateDialog(String lastPlate) {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        record("京A12345");
        tap(view(first(), R.id.iv_search));
        Dialog d = dialog();
        waitFor("in-park records", () -> got("getErrorPlateNoInfo.do").size() == 2 && find(laidOut(d.getWindow().getDecorView()), lastPlate) != null);
        return d;
    }

    @Test
    public void j18_aVehiclesPhotoOpensFromItsOwnCellOnceTheGridIsScrolled() {
        // the photo's transition measures the screen through the activity: activities get
        // display-bound contexts, as on a device
        System.setProperty("robolectric.createActivityContexts", "true");
        // nine more cars read close to 京A12845 are in: the grid is longer than the phone's screen
        for (int i = 0; i < 10; i++) {
            // i runs from 0 to 9 but skips 5, adding 京A12840 to 京A12849 without the read plate
            // 京A12845 itself.
            if (i != 5) backend.data.getJSONArray("entries").add(JSONObject.parseObject("{\"uuid\":\"E19" + i + "\",\"carParkId\":\"P1001\","
                    + "\"carcodo\":\"京A1284" + i + "\",\"plateColor\":\"1\",\"laneId\":\"1\",\"minutesAgo\":30,\"paid\":0,"
                    + "\"inCarImage\":\"http://test.example/images/cc/in-E19" + i + ".jpg\"}"));
        }
        // Waits until the last of those plates is listed.
        Dialog d = correctPlateDialog("京A12849");
        // the dialog fills the phone's screen
        DisplayMetrics screen = app().getResources().getDisplayMetrics();
        View content = d.getWindow().getDecorView();
        // The exact screen size is used instead of laidOut's fixed size, so the grid is taller
        // than the screen and can scroll.
        content.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, screen.widthPixels, screen.heightPixels);
        RecyclerView list = d.findViewById(R.id.xrecyclerview);
        drag(list); // the operator scrolls the grid down a little
        // A scroll offset above zero proves that the drag moved the grid before the tap.
        assertTrue(list.computeVerticalScrollOffset() > 0);
        // and taps the photo of the second car, 京A12840 (京A12345 is the first)
        View cell = (View) find(list, "京A12840").getParent();
        ImageView photo = cell.findViewById(R.id.iv_plate);
        tap(photo);
        // animator is a private field of the dialog. Its from-view must be the very view that was
        // tapped.
        ViewsTransitionAnimator<?> transition = ReflectionHelpers.getField(d, "animator");
        assertSame(photo, transition.getFromView());
    }

    @Test
    public void j18_aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        Dialog d = correctPlateDialog("京A12346");
        RecyclerView list = d.findViewById(R.id.xrecyclerview);
        // Only the next request to this path fails, which is the page-2 request the drag makes.
        failNext("/SaaSCallCenter/plateInfo/getErrorPlateNoInfo.do");
        drag(list); // to the end of the list: page 2 is asked for, and the server fails
        waitFor("page 2", () -> got("getErrorPlateNoInfo.do").size() == 3);
        // Lets the failure be handled before the operator drags again.
        answersDelivered();
        drag(list); // the operator tries again: page 2 once more
        waitFor("page 2 again", () -> got("getErrorPlateNoInfo.do").size() == 4);
        // The fourth request asks for page 2 again rather than page 3.
        assertEquals(2, body("getErrorPlateNoInfo.do", 3).getIntValue("curPage"));
    }

    @Test
    public void j18_digitsStayOffThePlatesLetterAfterALookAtTheProvinceKeys() {
        Dialog d = correctPlateDialog("京A12346");
        tap(d.findViewById(R.id.tv_province));
        // on the letter keys the operator switches to the province keys and back, then taps a digit
        keys("京", "字", "ABC", "1");
        // The digit tapped while on the letter keys did not take the letter position: B is typed
        // there and the digits follow, giving 京B12346.
        keys("B", "1", "2", "3", "4", "6");
        assertEquals("京B12346", ((EditPlateNoLayout) d.findViewById(R.id.tv_plateno)).getRealText());
    }

    // ---- J19

    @Test
    public void j19_openingTheGateWithAReason() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        record("京A12345");
        // iv_next opens the call screen's next page, where the gate actions are.
        tap(view(first(), R.id.iv_next));
        tap(view(next(), R.id.tv_close));
        tap(dialog().findViewById(R.id.tv_cancel)); // cancelled: nothing sent
        tap(view(next(), R.id.tv_open));
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.et_reason)).setText("缴了费不开闸");
        // The counter shows the six characters typed against the limit of 150.
        assertEquals("6/150", ((TextView) d.findViewById(R.id.tv_txt_num)).getText().toString());
        tap(d.findViewById(R.id.tv_sure));
        waitFor("gate opened", () -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, got("optGate.do").size());
        // The gate request carries the typed reason together with the call's lane device, channel,
        // park and entry.
        JSONObject g = body("optGate.do", 0);
        assertEquals("3", g.getString("operateType"));
        assertEquals("out", g.getString("type"));
        assertEquals("缴了费不开闸", g.getString("gateContent"));
        assertEquals("R1002", g.getString("mid"));
        assertEquals("2", g.getString("channelId"));
        assertEquals("P1001", g.getString("carParkId"));
        assertEquals("E1001", g.getString("uuid"));

        tap(view(index, R.id.iv_hangup)); // the operator hangs up
        waitFor("bye and log", () -> "ended".equals(state()) && got("optAssistNotes.do").size() == 1);
    }

    // ---- J20

    @Test
    public void j20_aRobotScreenshotIsRecordedAndShown() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        record("京A12345");
        forgetStarted();
        tap(view(first(), R.id.iv_next));
        tap(view(next(), R.id.tv_screen_shot));
        Intent photo = started(PhotoViewActivity.class);
        // The screenshot is requested from the robot over the socket, along with the URL it should
        // upload to.
        JSONObject ask = ws("screenShot").get(0);
        assertEquals(session, ask.getString("session_id"));
        assertTrue(ask.getString("upload_pic_url").endsWith("/uploadWatchImage.do"));
        String url = photo.getStringExtra("imgurl");
        assertTrue(url, url.startsWith("http://test.example/images/cc/shot-"));
        // The picture is then linked to the call's entry.
        waitFor("screen recorded", () -> got("updateWatchPicUUID.do").size() == 1);
        JSONObject rec = body("updateWatchPicUUID.do", 0);
        assertEquals("E1001", rec.getString("uuid"));
        // The viewer's URL ends with the same file name as the recorded one, taken as the part
        // after the last slash.
        assertTrue(url.endsWith(rec.getString("imgUrl").substring(rec.getString("imgUrl").lastIndexOf('/'))));
        PhotoViewActivity viewer = open(PhotoViewActivity.class, photo);
        // The viewer loads the picture asynchronously, so the test waits for a drawable.
        waitFor("picture shown", () -> ((ImageView) viewer.findViewById(R.id.photoview)).getDrawable() != null);
    }

    // ---- J21

    @Test
    public void j21_theLaneCameraAfterAskingOnMobileDataInlineAndFullScreen() {
        MainActivity main = mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        record("京A12345");
        waitFor("lane camera", () -> shown(index, R.id.btn_switch));
        tap(view(index, R.id.btn_switch));
        Dialog ask = dialog(); // Robolectric's network is mobile data
        assertNotNull(find(ask.getWindow().getDecorView(), "当前为非WiFi网络，继续播放将消耗流量，是否继续？"));
        tap(ask.findViewById(R.id.btn_right));
        RtspPlayer player = (RtspPlayer) view(index, R.id.rtspplayer);
        assertTrue(shown(index, R.id.rtspplayer));
        // One second on the app's clock lets the player's delayed start run.
        advance(1);
        waitFor("play record", () -> got("flow/save").size() == 1);
        JSONObject play = body("flow/save", 0);
        // Each start and stop of play is recorded through flow/save; in these tests a start
        // carries state 1 and a stop carries 2.
        assertEquals("1", play.getString("play_state"));
        assertEquals("CAM1002", play.getString("serial_no"));
        assertEquals("当前处理车牌：京A12845", play.getString("remarks"));
        assertEquals("rtmp://test.example/live/CAM1002", player.getPlayUrl());

        forgetStarted();
        tap(player.findViewById(R.id.iv_full));
        Intent full = started(FullScreenActivity.class);
        assertEquals("rtmp://test.example/live/CAM1002", full.getStringExtra("url"));
        // The full-screen intent carries the same stream URL and the camera's node id.
        assertEquals("N1002", full.getStringExtra("nodeId"));
        ActivityController<FullScreenActivity> fullScreen = Robolectric.buildActivity(FullScreenActivity.class, full).setup();
        advance(1);
        // Going full screen adds two records: a stop of the inline play and a start of the
        // full-screen one.
        waitFor("full-screen play", () -> got("flow/save").size() == 3);
        assertEquals("2", body("flow/save", 1).getString("play_state"));
        assertEquals("1", body("flow/save", 2).getString("play_state"));
        fullScreen.get().onBackPressed();
        // The result the full-screen activity set on back is handed to MainActivity, as the system
        // would deliver it.
        shadowOf(main).receiveResult(full, Activity.RESULT_OK, shadowOf(fullScreen.get()).getResultIntent());
        advance(1);
        // Returning adds one stop and one start, for five records in all.
        waitFor("inline play again", () -> got("flow/save").size() == 5);
        assertTrue(shown(index, R.id.rtspplayer));

        tap(view(index, R.id.btn_switch)); // back to the call
        // Leaving the camera view records the sixth entry, a stop.
        waitFor("stop record", () -> got("flow/save").size() == 6);
        assertEquals("2", body("flow/save", 5).getString("play_state"));
        assertFalse(shown(index, R.id.rtspplayer));
    }

    @Test
    public void j21_aCallFromALaneWithoutCameraOffersNoCameraOfTheCallBefore() {
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        // The first call's lane has a camera, so the switch shows.
        waitFor("lane camera", () -> shown(index, R.id.btn_switch));
        backend.socket.robotBye(session);
        waitFor("call ended", () -> shown(index, R.id.btn_oncall));
        // 东门入口 has no camera; its park's tree holds only the camera of 东门出口
        answer(robotCalls("P1002", "R2001", null));
        // Waits until the device tree of P1002 has been asked for and every answer has arrived, so
        // the switch's final state can be checked.
        waitFor("the park's cameras", () -> got("queryEquipmentsByPark.do").stream().anyMatch(r -> "P1002".equals(r.json().getString("carParkId")))
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(index, R.id.btn_switch));
    }

    /**
     * R1002's lane camera is of type 3, whose device-tree entry carries no address: its player
     * asks the live-address call, which the given route answers (handed the address).
     */
    private void cameraAddressAskedFor(Function<JSONObject, BackendServer.Route> answer) throws Exception {
        // Index 1 of the cameras is made type 3, and its rtmp address is moved out of the device
        // tree into the live-address answer.
        JSONObject camera = backend.data.getJSONArray("cameras").getJSONObject(1);
        camera.put("camera_type", "3");
        JSONObject address = JSONObject.parseObject("{\"resultObj\":[{\"rtmp\":\"" + camera.remove("rtmp") + "\"}]}");
        // The original live-address route is ignored; the given function alone answers.
        serve("/BPParkManager/ParkEquipments/getLiveUrls.do", route -> answer.apply(address));
    }

    /** The lane camera of an answered call is asked to play (on mobile data, after the question). */
    private RtspPlayer playLaneCamera() {
        // Answers a call on lane R1002, then confirms the mobile-data question so that play
        // begins.
        mainCallCentre();
        goOnline();
        answer(robotCalls("P1001", "R1002", null));
        record("京A12345");
        waitFor("lane camera", () -> shown(index, R.id.btn_switch));
        tap(view(index, R.id.btn_switch));
        tap(dialog().findViewById(R.id.btn_right));
        advance(1);
        return (RtspPlayer) view(index, R.id.rtspplayer);
    }

    @Test
    public void j21_aStopWhileTheAddressIsAskedForStartsNoPlay() throws Exception {
        // Holds the server's live-address answer until it is released, so the stop happens while
        // that request is still open.
        CountDownLatch slowAddress = new CountDownLatch(1);
        cameraAddressAskedFor(address -> r -> {
            // The server thread waits at most 15 s, the same limit as waitFor.
            slowAddress.await(15, TimeUnit.SECONDS);
            return address;
        });
        playLaneCamera();
        waitFor("address asked", () -> got("getLiveUrls.do").size() == 1);
        tap(view(index, R.id.btn_switch)); // back to the call before the address comes
        // A stop is recorded even though play never started; it is the only flow/save request so
        // far.
        waitFor("stop record", () -> got("flow/save").size() == 1);
        // The address is answered only now.
        slowAddress.countDown();
        answersDelivered();
        // One second on the app's clock runs any delayed play start, and the second delivery
        // handles whatever that sent.
        advance(1);
        answersDelivered();
        // Still one record and no failure toast, so the late address started nothing.
        assertEquals(1, got("flow/save").size());
        assertEquals("2", body("flow/save", 0).getString("play_state"));
        assertFalse(ShadowToast.showedToast("获取播放地址失败"));
    }

    @Test
    public void j21_aFailedAddressReleasesItsPlayerBeforeTheNextPlay() throws Exception {
        AtomicBoolean failed = new AtomicBoolean();
        // getAndSet makes only the first address request fail; the retry gets the address.
        cameraAddressAskedFor(address -> r -> {
            if (failed.getAndSet(true)) return address;
            throw new IOException("server error");
        });
        RtspPlayer player = playLaneCamera();
        PlayerView screen = player.findViewById(R.id.nodeplayerview);
        // Kept to check later that the first player is released and not reused.
        ExoPlayer first = (ExoPlayer) screen.getPlayer();
        waitFor("the failure", () -> ShadowToast.showedToast("获取播放地址失败"));
        // Releasing an ExoPlayer ends its playback thread, so a dead thread shows that the player
        // was released.
        waitFor("its player released", () -> !first.getPlaybackLooper().getThread().isAlive());
        // the operator taps play again: a new player plays the camera
        tap(player.findViewById(R.id.iv_play));
        // Playing again asks the mobile-data question once more.
        tap(dialog().findViewById(R.id.btn_right));
        waitFor("play record", () -> got("flow/save").size() == 2);
        assertEquals("1", body("flow/save", 1).getString("play_state"));
        assertNotSame(first, screen.getPlayer());
        answersDelivered();
    }

    @Test
    public void j21_closingTheScreenEndsItsCamerasHeartbeat() {
        RtspPlayer player = playLaneCamera();
        waitFor("play record", () -> got("flow/save").size() == 1);
        answersDelivered();
        // the operator leaves: the home screen closes while the camera plays
        for (ActivityController<?> c : built) {
            // Only the home screen is destroyed; the player was attached to its window.
            if (c.get() instanceof MainActivity) c.pause().stop().destroy();
        }
        assertFalse(player.isAttachedToWindow());
        // Advances the app's clock by 31 minutes, more than one heartbeat period.
        advance(31 * 60); // past the 30-minute heartbeat
        answersDelivered();
        // no heartbeat of its play came after
        String play = body("flow/save", 0).getString("request_id");
        assertEquals(1, got("flow/save").stream().filter(r -> play.equals(r.json().getString("request_id"))).count());
    }
}
