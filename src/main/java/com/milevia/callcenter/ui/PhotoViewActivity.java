/*
 * Shows one image full-screen with gesture zoom, taken from the imgurl extra. An http(s) address
 * loads directly and an existing local file loads from disk. Any other path is treated as a
 * storage key whose download URL is fetched on a background thread. A confirmed single tap closes
 * the viewer, and so does a missing extra or a synchronous load error.
 */
package com.milevia.callcenter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.AliyunOSSUtil;
import com.milevia.callcenter.utils.ToasUtil;

import java.io.File;

public class PhotoViewActivity extends BaseActivity {
    private GestureImageView photoView;

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void initView() {
        photoView = findViewById(R.id.photoview);
    }

    @Override
    public void initAction() {
        photoView.getController().setOnGesturesListener(new GestureController.OnGestureListener(){

            @Override
            public void onDown(MotionEvent event) {

            }

            @Override
            public void onUpOrCancel(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // This fires only once the tap is known not to be part of a double tap. It calls
                // BaseActivity's onBackPressed directly on the outer activity.
                PhotoViewActivity.super.onBackPressed();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent.hasExtra("imgurl")){
            String imgurl = intent.getStringExtra("imgurl");
            try{
                // startsWith("http") also matches https addresses.
                if(imgurl.startsWith("http")){
                    Glide.with(this).load(Uri.parse(imgurl)).into(photoView);
                }else{
                    File file = new File(imgurl);
                    if(!file.exists()){
                        // The key is the text after the last slash, so "/data/img/a.jpg" gives
                        // "a.jpg". A path without a slash is used whole, because lastIndexOf
                        // returns -1 and the substring starts at 0.
                        String key = imgurl.substring(imgurl.lastIndexOf("/")+1);
                        // The URL lookup runs off the UI thread. The Glide load is posted back
                        // because views may only be touched on the UI thread, and is skipped if
                        // the viewer was closed meanwhile (Glide refuses a destroyed activity).
                        new Thread(()->{
                            String fileUrl = AliyunOSSUtil.getInstance().getFileUrl(key);
                            runOnUiThread(()->{
                                if (isDestroyed()) return;
                                Glide.with(PhotoViewActivity.this).load(Uri.parse(fileUrl)).into(photoView);
                            });
                        }).start();
                    }else{
                        Glide.with(this).load(file).into(photoView);
                    }
                }
            }catch (Exception e){
                // Only errors thrown on this thread are caught here. A failure inside the
                // background lookup or during Glide's own loading does not reach this block.
                e.printStackTrace();
                ToasUtil.showNormalShort(this,"预览失败");
                finish();
            }

        }else{
            // Without an imgurl extra there is nothing to show, so the viewer closes at once.
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photoview;
    }
}
