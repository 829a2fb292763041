/*
 * Makes a view zoomable and pannable by feeding its touches to a GestureController and copying
 * each resulting State onto the view's own scale and translation. Viewport and image are both set
 * to the view's size, so the content being zoomed is the view itself. A layout change to a new
 * size re-applies both sizes and resets the state. Touch coordinates are first mapped back through
 * the view's current matrix, because the controller computes its state as if the view were
 * untransformed.
 */
package com.milevia.lib.gestureview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;

/**
 * 给任意View加上双指缩放、拖动和单击回调：手势由gesture-views的GestureController计算，
 * 结果以缩放/平移作用在View本身
 */
public class GestureViewAttacher {

    private final View view;
    private final GestureController controller;
    private OnViewTapListener onViewTapListener;

    /**
     * @param width  内容宽度（即View的宽度）
     * @param height 内容高度（即View的高度）
     */
    public GestureViewAttacher(View view, int width, int height) {
        this.view = view;
        controller = new GestureController(view);
        controller.getSettings().setViewport(width, height).setImage(width, height);
        controller.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // Both ordinary state changes and resets are written to the view, so update() also
                // visibly snaps it back.
                applyState(state);
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                applyState(newState);
            }
        });
        controller.setOnGesturesListener(new GestureController.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(GestureViewAttacher.this.view, event.getX(), event.getY());
                }
                // The tap is consumed whether or not a listener is set.
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            // View本身已被缩放平移，事件坐标先换回未变换时的坐标再交给手势控制器
            MotionEvent untransformed = MotionEvent.obtain(event);
            untransformed.transform(v.getMatrix());
            boolean handled = controller.onTouch(v, untransformed);
            untransformed.recycle();
            return handled;
        });
        // View尺寸变化（如切换全屏）时按新尺寸重新计算
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int w = right - left, h = bottom - top;
            // Skips zero sizes before the first layout and layouts with an unchanged size; changes
            // to scale and translation alone don't change the layout bounds.
            if (w > 0 && h > 0 && (w != controller.getSettings().getViewportW() || h != controller.getSettings().getViewportH())) {
                controller.getSettings().setViewport(w, h).setImage(w, h);
                update();
            }
        });
    }

    private void applyState(State state) {
        // A top-left pivot makes the view's transform match the controller's state. With zoom 2
        // and x -100, local point 150 ends up at 2·150-100 = 200 px from the view's left.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(state.getZoom());
        view.setScaleY(state.getZoom());
        view.setTranslationX(state.getX());
        view.setTranslationY(state.getY());
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        Settings.Fit fit;
        // CENTER_CROP maps to OUTSIDE and CENTER to NONE. Every other scale type, including null,
        // maps to INSIDE.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            fit = Settings.Fit.OUTSIDE;
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            fit = Settings.Fit.NONE;
        } else {
            fit = Settings.Fit.INSIDE;
        }
        // Changes only the settings; update() resets the state to the initial zoom under them.
        controller.getSettings().setFitMethod(fit);
    }

    /**
     * 按当前设置恢复到初始缩放
     */
    public void update() {
        controller.resetState();
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
