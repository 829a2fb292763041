/*
 * Plays an RTSP stream full screen from the non-empty "url" extra, and gives the playback state
 * back to the page that started it. initData passes the url, nodeId, seriesNo and a cover looked
 * up in App's cover-path map to RtspPlayer in full-screen mode. Playback starts 500 ms after each
 * resume, and the pending start is dropped on pause. Leaving by the player's stop, its
 * exit-fullscreen or the back key stops the player synchronously and forces portrait. It then sets
 * RESULT_OK with a "stop" flag and, if known, the last liveUrl the player reported.
 */
package com.milevia.callcenter.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.RtspPlayer;

public class FullScreenActivity extends BaseActivity {

    private RtspPlayer rtspPlayer;//全屏播放
    private Handler mHandler = new Handler();
    /**
     * Filled by onRequestUrl. It is put in the result only when non-empty.
     */
    private String liveUrl;//播放器回传的播放地址

    @Override
    public void getRequest() {

    }


    @Override
    public int getLayoutId() {
        // requestWindowFeature only takes effect before the content view is set. Fullscreen and
        // keep-screen-on stop the status bar and screen timeout from interrupting playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_fullscreen;
    }

    @Override
    public void initView() {
        rtspPlayer = findViewById(R.id.rtspplayer);
    }

    @Override
    public void initAction() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // A missing or empty url closes the page before the player is set up.
        if (!getIntent().hasExtra("url")){
            finish();
            return;
        }
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String seriesNo = getIntent().getStringExtra("seriesNo");
        String nodeId = getIntent().getStringExtra("nodeId");
        rtspPlayer.setNodeId(nodeId);
        rtspPlayer.setPlayUrl(url);
        rtspPlayer.setScreenType(RtspPlayer.TYPE_FULL);
        rtspPlayer.setSeriesNo(seriesNo);
        // The cover is looked up by seriesNo.
        rtspPlayer.setCoverPath(App.getApp().getCoverPath().get(seriesNo));
        //播放控制监听
        rtspPlayer.setOnControlListener(new RtspPlayer.OnControlListener() {
            @Override
            public void onStop() {
                // stop=true tells the caller that playback was stopped, not just taken out of full
                // screen.
                rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                //返回播放信息
                Intent intent = new Intent();
                intent.putExtra("stop", true);
                if (!TextUtils.isEmpty(liveUrl)) {
                    intent.putExtra("liveUrl", liveUrl);
                }
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onExitFullScreen() {
                rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                //返回播放信息
                Intent intent = new Intent();
                // Exiting full screen reports stop=false, the same as the back key, so the caller
                // can keep playing, possibly using liveUrl.
                intent.putExtra("stop", false);
                if (!TextUtils.isEmpty(liveUrl)) {
                    intent.putExtra("liveUrl", liveUrl);
                }
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFullScreen() {

            }

            @Override
            public void onRequestUrl(String url) {
                // Remembers the url the player reports, so every exit path can return it.
                liveUrl = url;
            }

            @Override
            public void onUpdateCover(String seriesNo){

            }
        });
    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onBackPressed() {
        // Same result as onExitFullScreen. super.onBackPressed then closes the page.
        rtspPlayer.stop(RtspPlayer.MODE_SYNC);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        //返回播放信息
        Intent intent = new Intent();
        intent.putExtra("stop", false);
        if (!TextUtils.isEmpty(liveUrl)) {
            intent.putExtra("liveUrl", liveUrl);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start is delayed 500 ms after each resume, and onPause removes it if the page is
        // left sooner.
        mHandler.postDelayed(startPlay, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A start still pending when the page is left (back, stop) is dropped; onResume posts it again.
        mHandler.removeCallbacks(startPlay);
    }

    /**
     * A single Runnable instance is kept so that removeCallbacks in onPause can match the one
     * posted in onResume.
     */
    private Runnable startPlay = new Runnable() {
        @Override
        public void run() {
            rtspPlayer.start();
        }
    };
}
