/*
 * Robolectric tests of the monitoring tab of MainActivity for the callcenter user: they open the
 * tab, pick parks through the search list, enter and leave the full-screen player, and check the
 * lanes, the search history and the play records the backend receives. openMonitoring must run
 * first in every test, because it sets the fields main and lanes that pick, playStates and the
 * assertions use. Play records are posted to /pancam/flow/save, and playStates turns them, in
 * arrival order, into "play_state:serial_no" strings. The tests advance the main looper by hand
 * with idleFor(500 ms) to run the players' delayed starts and resumes, and they wait on record
 * counts so the records arrive in a fixed order.
 */
package com.milevia.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.ui.FullScreenActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.utils.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** J24: the monitoring tab of Main (user callcenter). */
public class MonitoringJobsTest extends AppTestBase {

    /**
     * Set by openMonitoring and then reused by pick and by every test, so a test that skips
     * openMonitoring gets nulls here.
     */
    private MainActivity main;
    private LinearLayout lanes;

    private MainActivity openMonitoring() {
        main = home("callcenter", MainActivity.class);
        click(main, R.id.rb_monitoring);
        lanes = main.findViewById(R.id.ll_monitor_container);
        // The first park shown (城南停车场 in the first test) has two lane views, so a count of 2 means
        // its cameras have loaded.
        waitFor("the cameras of the first park", () -> lanes.getChildCount() == 2);
        return main;
    }

    /** Back to the search, types part of a name and picks the first park the list offers. */
    private void pick(String typed, String park) {
        click(main, R.id.rl_research);
        type(main, R.id.et_search, typed);
        ListView list = main.findViewById(R.id.search_list);
        // Checking the first suggestion before clicking it makes sure position 0 is the intended
        // park, not whatever the adapter happens to list first.
        assertEquals(park, ((ParkInfo) list.getAdapter().getItem(0)).getParkName());
        shadowOf(list).performItemClick(0);
        // The park-name label changing to the picked name is the only signal the test waits for
        // that the pick has been applied.
        waitFor(park, () -> text(main, R.id.tv_park_name).equals(park));
    }

    private List<String> playStates() {
        List<String> states = new ArrayList<>();
        // Requests come back in the order they were received, so the list keeps the order that the
        // assertions compare.
        for (BackendServer.Request r : backend.received("/pancam/flow/save")) {
            states.add(r.json().getString("play_state") + ":" + r.json().getString("serial_no"));
        }
        return states;
    }

    @Test
    public void parksCamerasAndFullScreen() {
        openMonitoring();
        assertEquals("城南停车场", text(main, R.id.tv_park_name));
        assertEquals("位置：南门入口", ((TextView) lanes.getChildAt(0).findViewById(R.id.tv_lane_name)).getText().toString());

        // another park, searched by part of its name: its one camera
        backend.received.clear();
        pick("东湖", "东湖停车场");
        waitFor("the camera of 东湖", () -> lanes.getChildCount() == 1);
        assertEquals("位置：东门出口", ((TextView) lanes.getChildAt(0).findViewById(R.id.tv_lane_name)).getText().toString());

        // full screen and back: the stream plays there, then again in the list
        lanes.getChildAt(0).findViewById(R.id.iv_full).performClick();
        // Peeking leaves the intent queued so that next() can still start the full screen, and the
        // request is kept so that receiveResult later answers that same launch.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("rtmp://test.example/live/CAM2002", request.getStringExtra("url"));
        // each record reaches the stand-in before the next step sends another (they travel on their own threads)
        waitFor("list stopped", () -> backend.received("/pancam/flow/save").size() == 1);
        FullScreenActivity full = next(FullScreenActivity.class);
        // Advances the clock past the full screen's 500 ms delayed start, so it sends its play
        // record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("full screen playing", () -> backend.received("/pancam/flow/save").size() == 2);
        full.onBackPressed();
        assertTrue(full.isFinishing());
        waitFor("full screen stopped", () -> backend.received("/pancam/flow/save").size() == 3);
        // Hands the full screen's result back to main, as the framework would, which makes the
        // list's player resume after its own delay.
        shadowOf(main).receiveResult(request, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("play records", () -> backend.received("/pancam/flow/save").size() == 4);
        System.out.println("== play records " + playStates());
        // Traced: the list stops (2), the full screen plays (1), the full screen stops (2), and
        // the list plays again (1), all on CAM2002.
        assertEquals(List.of("2:CAM2002", "1:CAM2002", "2:CAM2002", "1:CAM2002"), playStates());
    }

    @Test
    public void fullScreenLeftAtOnceStartsNoStream() {
        openMonitoring();
        backend.received.clear();
        lanes.getChildAt(0).findViewById(R.id.iv_full).performClick();
        FullScreenActivity full = next(FullScreenActivity.class);
        full.onBackPressed(); // before the stream's start, 500 ms after the page came up
        built.get(built.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The records go out through OkGo's OkHttp client, so an idle dispatcher means every
        // record has been sent; a stray third record would therefore still fail the assertion
        // below.
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor("play records sent", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // the list's player stopped for the full screen, which stopped before it started: no stream played
        assertEquals(List.of("2:CAM1001", "2:CAM1001"), playStates());
    }

    @Test
    public void backToTheSearchRightAfterFullScreen() {
        openMonitoring();
        lanes.getChildAt(0).findViewById(R.id.iv_full).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        FullScreenActivity full = next(FullScreenActivity.class);
        full.onBackPressed();
        // The result is delivered at once, so the list's 500 ms resume is pending when the search
        // is opened.
        shadowOf(main).receiveResult(request, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        // before the list's player resumes (500 ms), the user goes back to the search
        click(main, R.id.rl_research);
        // The clock is run past the pending resume so that it fires; the two assertions then show
        // it neither hid the search list nor refilled the lanes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_list).getVisibility());
        assertEquals(0, lanes.getChildCount());
    }

    @Test
    public void searchHistoryKeepsTheLastFive() {
        // four more parks (without cameras) for the operator
        JSONObject user = null;
        // user stays null if the seed has no callcenter entry, and the loop below would then
        // throw.
        for (Object o : backend.data.getJSONArray("users")) {
            if ("callcenter".equals(((JSONObject) o).getString("userName"))) user = (JSONObject) o;
        }
        for (int i = 1; i <= 4; i++) {
            JSONObject p = new JSONObject();
            p.put("parkId", "Q" + i);
            p.put("parkName", "测试停车场" + i);
            // A park must be in both the global list and the user's park IDs for the search to
            // offer it.
            backend.data.getJSONArray("parks").add(p);
            user.getJSONArray("parks").add("Q" + i);
        }
        // The userId also names the history file that is read at the end (park_search_list_10001).
        app().getSpUtil().setUserId("10001"); // as the last session left it
        openMonitoring();
        pick("东湖", "东湖停车场");
        for (int i = 1; i <= 4; i++) {
            pick("测试" + i, "测试停车场" + i);
            waitFor("no camera", () -> text(main, R.id.tv_empty).equals("此停车场没有绑定全景摄像头"));
        }
        // the search key refuses a part of a name
        click(main, R.id.rl_research);
        EditText search = main.findViewById(R.id.et_search);
        search.setText("城南");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入正确的停车场名称", ShadowToast.getTextOfLatestToast());
        // a sixth park
        pick("城南", "城南停车场");
        waitFor("城南", () -> lanes.getChildCount() == 2);

        click(main, R.id.rl_research);
        // With the field emptied, the list shows the search history rather than matches.
        search.setText("");
        ListView list = main.findViewById(R.id.search_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((ParkInfo) list.getAdapter().getItem(i)).getParkName());
        System.out.println("== history " + shown);
        // Six parks were picked (东湖, 测试1 to 4, then 城南). Newest first and capped at five, so 东湖,
        // the oldest, has dropped out.
        assertEquals(List.of("城南停车场", "测试停车场4", "测试停车场3", "测试停车场2", "测试停车场1"), shown);
        assertEquals(5, ((List<?>) FileUtil.getObj("park_search_list_10001")).size());
    }
}
