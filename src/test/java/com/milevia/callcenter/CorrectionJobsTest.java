/*
 * Drives the app under Robolectric against the backend object from AppTestBase to check the
 * correction-task flows: a polled correction task on the unattended tab of MainActivity and
 * NewSaaSActivity, second correction of in-park records through InParkActivity, and the duty-page
 * task of AcsMainActivity. Each test opens a home activity, goes online or signs in, adds tasks
 * through CallCentreApi, and moves the main looper's clock with idle, passUntil or settle until
 * the request counts in backend.received show the expected next request. The helpers read views by
 * id, count list cards, type plates on the popup keyboard and set foreground or background state
 * through the ActivityManager shadow.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.fragment.DutyFragment;
import com.milevia.callcenter.fragment.IndexFragment;
import com.milevia.callcenter.fragment.UnattendedOperationFragment;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.CorrectTaskTipsActivity;
import com.milevia.callcenter.ui.CpCorrectTaskTipsActivity;
import com.milevia.callcenter.ui.InParkActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.SignActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.CallCentreApi;

import okhttp3.Dispatcher;

/** J22 correction task, J23 in-park second correction, J32 the correction task on CP duty. */
public class CorrectionJobsTest extends AppTestBase {

    /**
     * Both flags are cleared because tests here leave them set: J22 ends with IS_CORRECTING set by
     * a task it never handles.
     */
    @Before
    public void clearCallState() {
        // static flags of the app outlive one test in the same sandbox
        AppContants.IS_CORRECTING = false;
        AppContants.IS_RECEIVE_RTC = false;
    }

    // ---- helpers

    private static void idle(int seconds) {
        // idleFor moves the looper's clock forward and runs every task that comes due on the way,
        // so delayed posts such as poll retries fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Lets up to the given app time pass, a second at a time, until the condition holds (answers
     * that arrive meanwhile schedule their own delayed retries, so the clock is not moved at once).
     */
    private static void passUntil(String what, int seconds, BooleanSupplier condition) {
        // Each round gives background HTTP answers 150 ms of real time to reach the looper before
        // the clock moves one second. For example, with seconds at 35 the app clock moves at most
        // 35 s in at most about 5.25 s of real time.
        for (int i = 0; i < seconds; i++) {
            long end = System.currentTimeMillis() + 150;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // The condition is checked after every drain, so the loop returns before the next
                // clock step. Another step could send one more poll and overshoot an exact count
                // such as polls() == 2.
                if (condition.getAsBoolean()) return;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            idle(1);
        }
        // Once every round is used, the condition goes to waitFor with the description, and the
        // clock is not moved any further.
        waitFor(what, condition);
    }

    private static int polls() {
        // The number of correction polls so far. Tests wait for it to reach a count taken earlier
        // plus one or two, which tells them when the next poll has gone out.
        return backend.received("correct/queryList.do").size();
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView. Callers inside waitFor
        // conditions first check that the fragment's view exists.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs the handlers and posted work it triggered, so assertions
        // straight after it see the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of the type and returns that intent (not created). */
    private static Intent started(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand out the matching intent, because locals
        // captured by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            // getNextStartedActivity removes intents from the shadow application's queue. Intents
            // for other activity types are thrown away during the search, so a later call looking
            // for those types will not find them.
            Intent i = shadowOf(app()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) i = shadowOf(app()).getNextStartedActivity();
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** The activity already running takes the intent (singleTask / singleTop start). */
    private static void deliver(Activity a, Intent intent) {
        // Runs onNewIntent on the instance the test already holds, so the app handles the task's
        // extras on that page and no second activity is created.
        new Instrumentation().callActivityOnNewIntent(a, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UnattendedOperationFragment unattended(MainActivity main) {
        // Looked up by tag, so it is null until MainActivity has added the fragment. Callers click
        // the unattended radio button first.
        return (UnattendedOperationFragment) main.getSupportFragmentManager().findFragmentByTag("UnattendedOperationFragment");
    }

    private static void background(boolean inBackground) {
        // The process list the ActivityManager reports is replaced by a single entry for this
        // package. IMPORTANCE_CACHED counts as not in the foreground, and J22 uses that to get a
        // notification instead of the prompt activity.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app().getPackageName();
        p.pkgList = new String[]{app().getPackageName()};
        p.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private static JSONObject lastJson(String pathEnd) {
        List<BackendServer.Request> l = backend.received(pathEnd);
        // Parses the body of the latest request on that path. It throws IndexOutOfBoundsException
        // when no such request was received.
        return l.get(l.size() - 1).json();
    }

    /** The call-centre page of the tab, online: parks loaded, socket open, correction polling started. */
    private static IndexFragment online(UnattendedOperationFragment tab) {
        IndexFragment index = tab.remoteAssistanceFragment;
        // The park name being shown and a lane-resource request being recorded together mark that
        // parks and lanes are loaded. Online is clicked only after both hold.
        waitFor("parks and lanes", () -> index.getView() != null && "城南停车场".equals(text(index.getView(), R.id.et_park_name))
                && !backend.received("queryFrameworkResourceList.do").isEmpty());
        View v = index.getView();
        click(v, R.id.btn_online);
        waitFor("online", () -> v.findViewById(R.id.rl_online).getVisibility() == View.VISIBLE);
        // Exactly one poll is expected after going online, and tests count every later poll from
        // this baseline.
        waitFor("first poll", () -> polls() == 1);
        return index;
    }

    // ---- J22

    @Test
    public void correctionTaskIsPolledHandledAndEndsAfterItsDeadline() {
        // Covers the whole J22 cycle: a task prompted in the foreground, handled and sent, then a
        // second task in the background that ends at its deadline.
        MainActivity main = home("callcenter", MainActivity.class);
        background(false);
        click(main, R.id.rb_unattended_operation);
        View v = online(unattended(main)).getView();
        JSONObject poll = lastJson("correct/queryList.do");
        // The poll's serialNo is the comma-joined park ids, and the operator's park list starts
        // with P1001,P1002.
        assertTrue(poll.getString("serialNo"), poll.getString("serialNo").startsWith("P1001,P1002"));
        assertEquals("10001", poll.getString("operatorId"));

        // the operator is on another tab when the recognition queue hands out a task
        click(main, R.id.rb_business_home);
        assertNotNull(CallCentreApi.addCorrectionTask("P1001", "R1002", "京A12846"));
        // The operator is off the index page and the app is in the foreground, so the answer
        // carrying the task opens the prompt activity rather than posting a notification.
        passUntil("poll with the task", 35, () -> polls() == 2);
        CorrectTaskTipsActivity tips = next(CorrectTaskTipsActivity.class);
        click(tips, R.id.tv_now);
        assertTrue(tips.isFinishing());
        // Tapping handle now starts MainActivity, and delivering that intent to the running main
        // brings back the index page with the task's park and lane.
        deliver(main, started(MainActivity.class));
        assertTrue(main.isOnIndexFragmentPage());
        assertEquals("城南停车场", text(v, R.id.et_park_name));
        assertEquals("南门出口", text(v, R.id.tv_lane_name1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_car_bg).getVisibility());
        // the exit lane's record: the read plate and the closest entry record
        waitFor("entry record", () -> "京A12346".equals(text(v, R.id.tv_temp_plateNo)));
        assertEquals("京A12846", text(v, R.id.tv_old_plateno));
        // a lane robot calling while the task is handled is refused, and the robot hears of it
        String refused = backend.socket.robotCall("P1001", "R1001", null);
        waitFor("call refused", () -> "rejected".equals(backend.socket.sessions.get(refused).getString("state")));

        // Baseline taken before the correction, so the wait below detects exactly one further
        // poll.
        int polls = polls();
        click(v, R.id.tv_correct);
        waitFor("correction", () -> backend.received("updatePlateNo.do").size() == 1);
        JSONObject c = lastJson("updatePlateNo.do");
        assertEquals("P1001", c.getString("carParkId"));
        assertEquals("京A12846", c.getString("plateNo"));
        assertEquals("京A12346", c.getString("billingId"));
        assertEquals("京A12346", c.getString("correctInPlateNo"));
        assertEquals("R1002", c.getString("mid"));
        // the handled task ends: the page is free again and polling goes on
        waitFor("next poll", () -> polls() == polls + 1);
        assertFalse(AppContants.IS_CORRECTING);
        assertEquals(View.GONE, v.findViewById(R.id.iv_car_bg).getVisibility());

        // a task arriving in the background is a notification; left alone, its 120 s deadline ends it
        background(true);
        CallCentreApi.addCorrectionTask("P1001", "R1001", "京A12345");
        // The offset of 2 is counted from the baseline taken before the correction: one poll after
        // the handled task, and one carrying the new task.
        passUntil("poll with the task", 35, () -> polls() == polls + 2);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The task notification is posted under id 1000000. The test later uses the same id to see
        // that it has been cancelled.
        waitFor("task notification", () -> shadowOf(nm).getNotification(1000000) != null);
        Notification n = shadowOf(nm).getNotification(1000000);
        assertEquals("实时纠牌任务", shadowOf(n).getContentTitle().toString());
        // The flag is already set when the background task is received, before anyone opens the
        // prompt.
        assertTrue(AppContants.IS_CORRECTING);
        // The prompt is built from the notification's content intent, as if the user had tapped
        // it.
        CorrectTaskTipsActivity opened = Robolectric.buildActivity(CorrectTaskTipsActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        int polls2 = polls();
        // These two steps bracket the 120 s deadline. After 119 s the prompt is still open; after
        // 2 more seconds it has finished, the flag is cleared, the notification is gone, and
        // polling goes on.
        idle(119);
        assertFalse(opened.isFinishing());
        idle(2);
        assertTrue(opened.isFinishing());
        assertFalse(AppContants.IS_CORRECTING);
        assertNull(shadowOf(nm).getNotification(1000000));
        waitFor("poll after the deadline", () -> polls() > polls2);
    }

    /** A lane the stand-in has from now on (the app may have cached the park's lanes before). */
    private static void newLane(String park, String laneId, String name, String mid, String inOutType) {
        // The lane is added to the backend's lanes array, so only requests made from now on see
        // it. A null inOutType is stored as given.
        JSONObject lane = new JSONObject();
        lane.put("carParkId", park);
        lane.put("laneId", laneId);
        lane.put("laneName", name);
        lane.put("mid", mid);
        lane.put("inOutType", inOutType);
        backend.data.getJSONArray("lanes").add(lane);
    }

    @Test
    public void aTaskOfALaneMissingFromTheCachedLanesStillLoadsItsRecord() {
        MainActivity main = home("callcenter", MainActivity.class);
        background(false);
        click(main, R.id.rb_unattended_operation);
        View v = online(unattended(main)).getView(); // 城南's lanes are cached
        newLane("P1001", "3", "南门侧门", "R1003", "2");
        CallCentreApi.addCorrectionTask("P1001", "R1003", "京A12847");
        passUntil("poll with the task", 35, () -> polls() == 2);
        // The match is on the request's plateNo field, so a record request for any earlier plate
        // does not satisfy it.
        waitFor("the task's record", () -> backend.received("getPlateNoInfo.do").stream().anyMatch(r -> "京A12847".equals(r.json().getString("plateNo"))));
        assertEquals("城南停车场", text(v, R.id.et_park_name));
        assertTrue(AppContants.IS_CORRECTING);
    }

    @Test
    public void aTaskOfALaneWithoutInOrOutTypeLoadsItsRecord() {
        MainActivity main = home("callcenter", MainActivity.class);
        background(false);
        click(main, R.id.rb_unattended_operation);
        View v = online(unattended(main)).getView();
        newLane("P1002", "3", "东门侧门", "R2003", null); // 东湖's lanes are not loaded yet
        CallCentreApi.addCorrectionTask("P1002", "R2003", "鄂A66663");
        passUntil("poll with the task", 35, () -> polls() == 2);
        waitFor("lane and record", () -> "东门侧门".equals(text(v, R.id.tv_lane_name1))
                && backend.received("getPlateNoInfo.do").stream().anyMatch(r -> "P1002".equals(r.json().getString("carParkId"))));
        assertEquals("鄂A66663", text(v, R.id.tv_old_plateno));
        assertEquals("鄂A66663", lastJson("getPlateNoInfo.do").getString("plateNo"));
    }

    @Test
    public void goingOfflineAsAPollIsAnsweredEndsThePolling() throws InterruptedException {
        MainActivity main = home("callcenter", MainActivity.class);
        click(main, R.id.rb_unattended_operation);
        View v = online(unattended(main)).getView();
        // rl_offline hidden and a stored room id mark the online state as complete before the
        // timing below starts.
        waitFor("online controls", () -> v.findViewById(R.id.rl_offline).getVisibility() == View.GONE
                && !app().getSpUtil().getRoomId().isEmpty());
        Dispatcher http = OkGo.getInstance().getOkHttpClient().dispatcher();
        // No running OkHttp calls means the first poll's answer has arrived. The idle that follows
        // handles it and schedules the next poll.
        waitFor("first answer", () -> http.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the next poll's answer is on its way when the operator goes offline
        idle(30);
        // Real-time wait of at most 15 s for the second poll to be recorded and its HTTP call to
        // finish. The looper is not idled meanwhile, so that answer's callback is still pending.
        long end = System.currentTimeMillis() + 15000;
        while (polls() != 2 || http.runningCallsCount() != 0) {
            assertTrue("second poll answered", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Clicking offline idles the looper, which runs the pending answer after the offline state
        // is set. Idling 31 s then passes any retry delay, so the count staying at 2 shows polling
        // has stopped.
        click(v, R.id.btn_offline);
        idle(31);
        waitFor("answers", () -> http.runningCallsCount() == 0);
        assertEquals(2, polls());
    }

    @Test
    public void onNewSaaSTheTaskPromptLeadsBackToTheDutyTab() {
        NewSaaSActivity saas = home("saasuser", NewSaaSActivity.class);
        background(false);
        click(saas, R.id.rb_duty);
        // On NewSaaSActivity the duty tab's fragment is tagged SaaSDutyFragment and is the same
        // UnattendedOperationFragment type.
        View v = online((UnattendedOperationFragment) saas.getSupportFragmentManager().findFragmentByTag("SaaSDutyFragment")).getView();
        click(saas, R.id.rb_overview);
        CallCentreApi.addCorrectionTask("P1002", "R2002", "鄂A66663");
        passUntil("poll with the task", 35, () -> polls() == 2);
        click(next(CorrectTaskTipsActivity.class), R.id.tv_now);
        deliver(saas, started(NewSaaSActivity.class));
        assertTrue(saas.isOnIndexFragmentPage());
        assertEquals("东湖停车场", text(v, R.id.et_park_name));
        waitFor("lane and entry record", () -> "东门出口".equals(text(v, R.id.tv_lane_name1))
                && "鄂A66666".equals(text(v, R.id.tv_temp_plateNo)));
    }

    // ---- J23

    private static void typePlate(View plateLayout, String plate) {
        // the plate keyboard: province, letter, then the rest
        plateLayout.findViewById(R.id.tv_province).performClick();
        for (int i = 0; i < plate.length(); i++) {
            // The latest popup is fetched again for each character, so every key is looked up in
            // whichever popup is newest at that moment.
            View keys = shadowOf(app()).getLatestPopupWindow().getContentView();
            View key = key(keys, String.valueOf(plate.charAt(i)));
            assertNotNull("no key " + plate.charAt(i), key);
            key.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View key(View v, String label) {
        // Depth-first search that skips invisible views and their subtrees, and returns the first
        // TextView whose text equals the label exactly.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = key(((ViewGroup) v).getChildAt(i), label);
                if (k != null) return k;
            }
        }
        return null;
    }

    /** The page InParkActivity shows now. */
    private static View page(InParkActivity a) {
        ViewPager pager = a.findViewById(R.id.correct_viewpager);
        // Returns null if the current page's fragment has no view yet.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return f.getView();
    }

    /** Main's unattended tab on its in-park tab, with the stand-in's two records listed. */
    private static UnattendedOperationFragment inParkList(MainActivity main) {
        click(main, R.id.rb_unattended_operation);
        UnattendedOperationFragment u = unattended(main);
        TabLayout tabs = u.getView().findViewById(R.id.mTabLayout);
        // The in-park list is the second of two tabs, so the test waits for both tabs before
        // selecting index 1.
        waitFor("in-park tab", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        waitFor("in-park list", () -> rows(u) != null && rows(u).getAdapter() != null && countRows(u) == 2);
        return u;
    }

    private static RecyclerView rows(UnattendedOperationFragment u) {
        return u.getView().findViewById(R.id.unattended_operation_viewpager).findViewById(R.id.xrecyclerview);
    }

    private static void correctPage(InParkActivity a, String record, String plate) {
        View p = page(a);
        // A single baseline serves both request paths. This holds only while every earlier
        // correction sent one request on each path.
        int sent = backend.received("IssuedCorrectedPlateNoPo.do").size();
        typePlate(p.findViewById(R.id.tv_plateno), plate);
        click(p, R.id.tv_correct);
        waitFor("second correction of " + record, () -> backend.received("IssuedCorrectedPlateNoPo.do").size() == sent + 1
                && backend.received("updateDepthRecognitionRecord.do").size() == sent + 1);
        JSONObject c = lastJson("IssuedCorrectedPlateNoPo.do");
        assertEquals(record, c.getString("uuid"));
        assertEquals(plate, c.getString("correctInplateNo"));
        JSONObject u = lastJson("updateDepthRecognitionRecord.do");
        assertEquals(record, u.getString("uid"));
        // Both flags are sent as 1 in the record update that goes with each second correction.
        assertEquals(1, u.getIntValue("is_send"));
        assertEquals(1, u.getIntValue("is_reset_card"));
    }

    @Test
    public void inParkRecordsAreCorrectedOneAfterAnotherAndLeaveTheList() {
        MainActivity main = home("callcenter", MainActivity.class);
        click(main, R.id.rb_unattended_operation);
        UnattendedOperationFragment u = unattended(main);
        TabLayout tabs = u.getView().findViewById(R.id.mTabLayout);
        waitFor("in-park tab", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        // Exactly one list request is expected at this point, and it asks for park P1001.
        waitFor("in-park list", () -> rows(u) != null && rows(u).getAdapter() != null && backend.received("queyDepthRecognitionRecord.do").size() == 1
                && countRows(u) == 2);
        assertEquals("P1001", lastJson("queyDepthRecognitionRecord.do").getString("car_park_id"));

        // the first of two records: after it, the pager shows the second, then closes
        row(u, 0).performClick();
        InParkActivity a = next(InParkActivity.class);
        assertEquals("城南停车场", text(a, R.id.tv_title));
        assertEquals("京A12346", text(page(a), R.id.tv_offline_car));
        assertEquals("京A12846", text(page(a), R.id.tv_online_car));
        // no plate typed: refused, nothing sent
        click(page(a), R.id.tv_correct);
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        assertReceived("IssuedCorrectedPlateNoPo.do", 0);
        correctPage(a, "T1001", "京A12345");
        waitFor("row removed", () -> countRows(u) == 1);
        assertEquals("京AD12345", text(row(u, 0), R.id.tv_offline_car));
        // After the first record is corrected, the pager stays open on the remaining record, which
        // is also the only row left in the list.
        assertFalse(a.isFinishing());
        assertEquals("京AD12345", text(page(a), R.id.tv_offline_car));
        int lists = backend.received("queyDepthRecognitionRecord.do").size();
        correctPage(a, "T1002", "京AD1284");
        assertTrue(a.isFinishing());
        // the emptied list is fetched again, and retried while it stays empty
        waitFor("list fetched again and shown empty", () -> backend.received("queyDepthRecognitionRecord.do").size() == lists + 1
                && rows(u).getRootView().findViewById(R.id.empty_listview).getVisibility() == View.VISIBLE);
        // The emptied list is asked for again within 35 s of app time.
        passUntil("retry", 35, () -> backend.received("queyDepthRecognitionRecord.do").size() == lists + 2);
    }

    /** Runs the main looper for a second of real time (answers on their way arrive and are handled). */
    private static void settle() {
        // Runs the looper for one second of real time, draining every 20 ms without moving its
        // clock. This lets real HTTP answers arrive and be handled.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Drags the list down from its top and lets go: pull-to-refresh. */
    private static void pull(View list) {
        // The touch starts 10 px from the top and moves down in 150 px steps from 100 to 1000
        // (seven moves), with event times growing with the distance, then lifts at 1100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 100; y <= 1000; y += 150) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, 1000, 0));
    }

    @Test
    public void inParkRefreshShowsAnEmptiedListEndsAFailedPullAndStopsWithTheScreen() {
        // Three refresh cases are covered: a failed pull, a refresh that comes back empty, and a
        // refresh still on its way when the screen is destroyed.
        MainActivity main = home("callcenter", MainActivity.class);
        UnattendedOperationFragment u = inParkList(main);
        String list = "/SaaSCallCenter/depthRecognitionController/queyDepthRecognitionRecord.do";

        // a pull-to-refresh that fails ends its spinner
        backend.failing.add(list);
        pull(rows(u));
        // The spinner is found by its label text in the list's own view tree.
        assertNotNull(key(rows(u), "正在刷新..."));
        waitFor("failed refresh ended", () -> backend.received(list).size() == 2 && key(rows(u), "正在刷新...") == null);
        backend.failing.clear();

        // the records were handled elsewhere: the toolbar's refresh shows the list empty (its rows hidden)
        backend.data.getJSONArray("secondCorrections").clear();
        click(u.getView(), R.id.img_refresh);
        // When the list comes back empty, the RecyclerView itself is hidden.
        waitFor("emptied list", () -> backend.received(list).size() == 3 && rows(u).getVisibility() == View.GONE);

        // the user leaves while a refresh is on its way: its empty answer schedules no retry
        u.getView().findViewById(R.id.img_refresh).performClick();
        built.stream().filter(c -> c.get() == main).findFirst().get().pause().stop().destroy();
        waitFor("answer", () -> backend.received(list).size() == 4);
        // Settling, moving the clock 35 s and settling again would reach any retry that the empty
        // answer scheduled, yet the count stays at 4.
        settle();
        idle(35);
        settle();
        assertEquals(4, backend.received(list).size());
    }

    @Test
    public void inParkRecordCorrectedAfterARefreshLeavesOnlyItsRow() {
        // Checks that after a refresh rebuilds the tabs, correcting the second record removes only
        // that row and leaves the first.
        MainActivity main = home("callcenter", MainActivity.class);
        UnattendedOperationFragment u = inParkList(main);
        TabLayout tabs = u.getView().findViewById(R.id.mTabLayout);

        // a refresh on the remote-assistance tab (parks asked again, the tabs rebuilt)
        tabs.getTabAt(0).select();
        // Refreshing on the remote-assistance tab asks for parks again, shown by one more
        // autoComplete request.
        int parks = backend.received("autoComplete.do").size();
        click(u.getView(), R.id.img_refresh);
        waitFor("parks asked again", () -> backend.received("autoComplete.do").size() == parks + 1);
        settle();

        // the second record corrected: only its row leaves
        tabs.getTabAt(1).select();
        waitFor("in-park list", () -> countRows(u) == 2);
        // The second card holds record T1002. The row left afterwards must be the first record,
        // 京A12346.
        row(u, 1).performClick();
        InParkActivity a = next(InParkActivity.class);
        assertEquals("京AD12345", text(page(a), R.id.tv_offline_car));
        correctPage(a, "T1002", "京AD1284");
        waitFor("row removed", () -> countRows(u) == 1);
        assertEquals("京A12346", text(row(u, 0), R.id.tv_offline_car));
    }

    private static int countRows(UnattendedOperationFragment u) {
        RecyclerView r = rows(u);
        int n = 0;
        // Only attached children that contain a card are counted, so header or footer items, and
        // rows not currently laid out, are left out.
        for (int i = 0; i < r.getChildCount(); i++) if (r.getChildAt(i).findViewById(R.id.cardview) != null) n++;
        return n;
    }

    private static View row(UnattendedOperationFragment u, int index) {
        RecyclerView r = rows(u);
        int n = 0;
        for (int i = 0; i < r.getChildCount(); i++) {
            View card = r.getChildAt(i).findViewById(R.id.cardview);
            // The index counts cards only. For example, with a header first, row(u, 1) is the
            // third child.
            if (card != null && n++ == index) return card;
        }
        return null;
    }

    // ---- J32

    /** The first row of the duty page's match list (below the header), or null while none is drawn. */
    private static View matchRow(View duty) {
        RecyclerView r = duty.findViewById(R.id.recyclerView);
        for (int i = 0; i < r.getChildCount(); i++) {
            // The first match row is the first child that holds a correct button. Rows without
            // one, such as the header, are skipped.
            if (r.getChildAt(i).findViewById(R.id.tv_correct) != null) return r.getChildAt(i);
        }
        return null;
    }

    @Test
    public void dutyCorrectionTaskOpensFromItsPromptAndPollingResumesAfterTheSession() {
        AcsMainActivity acs = home("cpuser", AcsMainActivity.class);
        background(false);
        // Camera and audio permissions are granted before the duty tab opens.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(acs, R.id.rb_cp_duty);
        DutyFragment duty = (DutyFragment) acs.getSupportFragmentManager().findFragmentByTag("fragmentDuty");
        View v = duty.getView();
        waitFor("duty parks", () -> "城南停车场".equals(text(v, R.id.tv_parkname)));
        // The duty page starts SignActivity, and the test builds that activity from the captured
        // intent.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, started(SignActivity.class)).setup().get();
        click(sign, R.id.tv_signin);
        waitFor("signed in, polling", () -> polls() == 1);
        // Here serialNo carries exactly the three duty parks.
        assertEquals("P1001,P1002,P1003", lastJson("correct/queryList.do").getString("serialNo"));

        // a task while the operator is on another page: the prompt, then "handle now"
        click(acs, R.id.rb_cp_overview);
        CallCentreApi.addCorrectionTask("P1001", "R1002", "京A12846");
        passUntil("poll with the task", 35, () -> polls() == 2);
        CpCorrectTaskTipsActivity tips = next(CpCorrectTaskTipsActivity.class);
        click(tips, R.id.tv_now);
        assertTrue(tips.isFinishing());
        deliver(acs, started(AcsMainActivity.class));
        assertTrue(acs.isOnDutyFragment());
        // The match count text shows three matches for the task vehicle.
        waitFor("task vehicle and matches", () -> "(3)".equals(text(v, R.id.tv_match_count)));
        assertEquals("南门出口", text(v, R.id.tv_lane_name));
        assertEquals("京A12846", text(v, R.id.tv_plate));
        // the matches are below the task's panel: scrolled into view
        RecyclerView list = v.findViewById(R.id.recyclerView);
        // Each attempt scrolls 200 px and advances the clock 20 ms, until a match row has been
        // laid out.
        waitFor("match rows drawn", () -> {
            list.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return matchRow(v) != null;
        });
        View row = matchRow(v);
        assertEquals("京A12346", text(row, R.id.tv_plate));
        click(row, R.id.tv_correct);
        // The correction goes out only after the confirm button in the dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // the answer ends the correction
        waitFor("correction answered", () -> backend.received("updatePlateNo.do").size() == 1 && !AppContants.IS_CORRECTING);
        JSONObject c = lastJson("updatePlateNo.do");
        assertEquals("P1001", c.getString("carParkId"));
        assertEquals("京A12846", c.getString("plateNo"));
        assertEquals("京A12346", c.getString("billingId"));
        assertEquals("R1002", c.getString("mid"));

        // the next task is polled once the 120 s session of the first one is over
        CallCentreApi.addCorrectionTask("P1001", "R1001", "京A12345");
        idle(60);
        assertReceived("correct/queryList.do", 2);
        idle(60);
        waitFor("next task", () -> "南门入口".equals(text(v, R.id.tv_lane_name)) && "京A12345".equals(text(v, R.id.tv_plate)));
        assertReceived("correct/queryList.do", 3);
        assertTrue(AppContants.IS_CORRECTING);
    }
}
