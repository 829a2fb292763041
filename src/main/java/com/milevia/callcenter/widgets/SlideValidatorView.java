/*
 * A slider widget that shows a puzzle background and piece, moving the piece and a drag handle
 * together and reporting the final offset in image pixels. setResourceInfo decodes two base64
 * images and sets scale as the track width divided by the background image width. It then sizes
 * the image views and the handle from that scale. The handle's touch listener clamps its position
 * between 0 and viewWidth minus the handle width and mirrors it onto the piece. On release it
 * reports the offset divided by scale and locks touches until reset clears the lock.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DisplayUtil;

import org.json.JSONObject;

/**
 * 滑动验证条
 */

public class SlideValidatorView extends LinearLayout {
    private ImageView iv_background;

    private ImageView iv_slide;
    private ProgressBar progressbar;
    private SlideView slide;

    /**
     * Measured width minus 20dp, set in onMeasure. setResourceInfo reads it, so the view must be
     * measured before data arrives.
     */
    private int viewWidth;

    /**
     * View pixels per image pixel. For example, viewWidth 900 and an image 300 wide give 3.0.
     */
    private float scale; //缩放比例
    /**
     * X of the press in the handle's own coordinates, compared against later move events.
     */
    private float startX;
    /**
     * Set on release so each puzzle allows one drag. reset clears it.
     */
    private boolean isLocked;

    private OnSlideCallback onSlideCallback;

    public SlideValidatorView(Context context) {
        this(context, null);
    }

    public SlideValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_slide_validator, this);
        findView();
        handlerTouchEvent();
    }

    private void findView() {
        iv_background = findViewById(R.id.iv_bg);
        iv_background.setBackgroundColor(0xffffff00);

        iv_slide = findViewById(R.id.iv_slide);
        progressbar = findViewById(R.id.progressbar);
        slide = findViewById(R.id.slide);
    }

    private void handlerTouchEvent() {
        slide.setOnTouchListener((view, motionEvent) -> {
            // While locked, every event is consumed and the handle stays put.
            if (isLocked) return true;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = motionEvent.getX();
                    slide.setShader();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // New position is the handle's current x plus the finger's movement since the
                    // press. For example, x 100, pressed at 20, now at 50 gives 130.
                    int realLength = (int) (slide.getX() + motionEvent.getX() - startX);
                    if (realLength > 0) {
                        // Below the right limit the handle follows the finger. At or past the
                        // limit, only leftward moves are followed and rightward ones pin it to
                        // viewWidth minus handle width.
                        if (slide.getX() < viewWidth - slide.getMeasuredWidth()) {
                            slide.setTranslationX(realLength);
                            iv_slide.setTranslationX(realLength);

                        } else {
                            if (motionEvent.getX() - startX < 0) {
                                slide.setTranslationX(realLength);
                                iv_slide.setTranslationX(realLength);

                            } else {
                                slide.setTranslationX(viewWidth - slide.getMeasuredWidth());
                                iv_slide.setTranslationX(viewWidth - slide.getMeasuredWidth());
                            }
                        }
                    } else {
                        // A negative position snaps the handle and piece back to the start.
                        slide.setTranslationX(0);
                        iv_slide.setTranslationX(0);
                    }
                    // Percent of x over viewWidth minus half the handle width. For example,
                    // viewWidth 900, handle 100 and x 425 give 425*100/850 = 50.
                    progressbar.setProgress((int) (slide.getX() * 100 / (viewWidth - slide.getMeasuredWidth() / 2)));
                    break;
                case MotionEvent.ACTION_UP:
                    // Distance is converted back to image pixels. For example, x 300 at scale 3
                    // reports 100. The view then locks.
                    if (onSlideCallback != null) onSlideCallback.onSlideEnd((int) (slide.getX() / scale));
                    isLocked = true;
                    slide.closeShader();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture returns to the start and unlocks without reporting.
                    slide.setTranslationX(0);
                    iv_slide.setTranslationX(0);
                    slide.closeShader();
                    isLocked = false;
                    break;
            }

            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass, so later layouts update the track width.
        viewWidth = getMeasuredWidth() - DisplayUtil.dip2px(getContext(), 20);
    }

    public void setResourceInfo(JSONObject responseInfo) {
        // 解析拿到的数据
        try {
            // Resets first so a new puzzle starts at zero and unlocked.
            reset();
            Bitmap backImage = CommonUtil.base64ToBitmap(responseInfo.getString("backImage"));
            Bitmap slideBitmap = CommonUtil.base64ToBitmap(responseInfo.getString("slidingImage"));
            int yHeight = responseInfo.getInt("yHeight");

            // The float multiply avoids integer division of the two widths.
            scale = viewWidth * 1.f / backImage.getWidth();
            iv_background.setImageBitmap(backImage);
            iv_slide.setImageBitmap(slideBitmap);
            FrameLayout.LayoutParams ivBackLp = (FrameLayout.LayoutParams) iv_background.getLayoutParams();
            ivBackLp.width = viewWidth;
            // Height uses the same scale, keeping the image's aspect ratio.
            ivBackLp.height = (int) (scale * backImage.getHeight());
            iv_background.setLayoutParams(ivBackLp);

            FrameLayout.LayoutParams ivSlideLp = (FrameLayout.LayoutParams) iv_slide.getLayoutParams();
            ivSlideLp.width = (int) (scale * slideBitmap.getWidth());
            ivSlideLp.height = (int) (scale * slideBitmap.getHeight());
            // Places the piece at the server's yHeight, scaled into view pixels.
            ivSlideLp.topMargin = (int) (scale * yHeight);
            iv_slide.setLayoutParams(ivSlideLp);

            FrameLayout.LayoutParams slideLp = (FrameLayout.LayoutParams) slide.getLayoutParams();
            // The handle is as wide as the piece, so equal translations keep them aligned and the
            // right limit matches.
            slideLp.width = ivSlideLp.width;
            slide.setLayoutParams(slideLp);

            invalidate();

        } catch (Exception e) {
            // A missing key or undecodable image only prints the exception. Views already set keep
            // their earlier state.
            e.printStackTrace();
        }
    }

    public void reset() {
        slide.setTranslationX(0);
        iv_slide.setTranslationX(0);
        progressbar.setProgress(0);
        isLocked = false;
    }

    public void setOnSlideCallback(OnSlideCallback onSlideCallback) {
        this.onSlideCallback = onSlideCallback;
    }

    public interface OnSlideCallback {
        void onSlideEnd(int slidePx);
    }
}
