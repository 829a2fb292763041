/*
 * Stacks two children as full-height pages, the second directly below the first, and moves them
 * together so one page fills the container at rest. offset holds the first page's top and is the
 * only position kept between layouts. onLayout places both pages from it, and the drag callback
 * updates it whenever either page moves. Drags go through ViewDragHelper: a gesture is taken only
 * when the helper wants it and the gesture detector saw a mostly vertical scroll, and on release
 * the captured page settles to a page boundary. showNextView and showPrevious use the same
 * settling, which computeScroll advances frame by frame.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * 上下两页的容器：第一个子视图为第一页，第二个子视图排在它下面。第一页滑到底部后继续上拉进入第二页，
 * 第二页在顶部下拉回到第一页（是否交给本容器由 FirstScrollView / NextScrollView 决定）；
 * 也可用 showNextView / showPrevious 直接切换。
 */
public class DragLayout extends ViewGroup {

    /**
     * 松手时超过该速度（px/s）即翻页
     */
    private static final int VEL_THRESHOLD = 100;
    /**
     * 松手时拖动距离超过该值（dp）即翻页
     */
    private static final int DISTANCE_THRESHOLD = 100;

    private final ViewDragHelper dragHelper;
    private final GestureDetector gestureDetector;
    private final int distanceThreshold;

    private View frameView1, frameView2;
    private int viewHeight;
    /**
     * 第一页的top：0为第一页，-viewHeight为第二页
     */
    private int offset;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 10 divides the helper's touch slop by 10, so a drag starts after a
        // tenth of the usual distance.
        dragHelper = ViewDragHelper.create(this, 10f, new DragHelperCallback());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // 垂直滑动才交给本容器
                return Math.abs(distanceY) > Math.abs(distanceX);
            }
        });
        // Converts 100 dp to pixels once; at density 3 the release threshold is 300 px.
        distanceThreshold = (int) (DISTANCE_THRESHOLD * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects exactly two children from the layout file; views added later from code are never
        // picked up as pages.
        frameView1 = getChildAt(0);
        frameView2 = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both pages are measured with the container's own specs, so each can be as tall as the
        // container.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // 高度变化时按页保持位置
        if (viewHeight != height && offset != 0) {
            offset = -height;
        }
        viewHeight = height;
        // With offset -800 and height 800, the first page spans -800..0 and the second 0..800, so
        // the second page fills the view.
        frameView1.layout(0, offset, r - l, offset + height);
        frameView2.layout(0, offset + height, r - l, offset + 2 * height);
    }

    /**
     * 显示第二页
     */
    public void showNextView() {
        // smoothSlideViewTo returns true only when the page still has to move; the invalidation
        // then leads to computeScroll, which keeps the animation going.
        if (dragHelper.smoothSlideViewTo(frameView1, 0, -viewHeight)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 回到第一页
     */
    public void showPrevious() {
        if (dragHelper.smoothSlideViewTo(frameView1, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps posting frames until the settle animation ends; passing true defers the helper's
        // idle-state change to a later frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed every event, even ones the helper won't intercept, so it sees the
        // down event that its later onScroll calls depend on.
        boolean yScroll = gestureDetector.onTouchEvent(ev);
        boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
        return shouldIntercept && yScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here after the helper has taken it.
        return true;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == frameView1 || child == frameView2;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A nonzero vertical range lets the helper intercept vertical drags that start over
            // clickable children.
            return viewHeight;
        }

        /**
         * 第一页只能上移，第二页只能下移，最多一页高度
         */
        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            if (child == frameView1) {
                // For viewHeight 1000, a top of 50 clamps to 0 and a top of -1200 clamps to -1000.
                return Math.max(-viewHeight, Math.min(0, top));
            }
            return Math.max(0, Math.min(viewHeight, top));
        }

        /**
         * 两页一起移动
         */
        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (changedView == frameView1) {
                // Moving the other page by the same dy keeps the two pages exactly one height
                // apart; offset is then read back from the first page.
                frameView2.offsetTopAndBottom(dy);
            } else {
                frameView1.offsetTopAndBottom(dy);
            }
            offset = frameView1.getTop();
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int finalTop;
            if (releasedChild == frameView1) {
                // 第一页上拉：速度或距离够则翻到第二页
                boolean next = yvel < -VEL_THRESHOLD || releasedChild.getTop() < -distanceThreshold;
                finalTop = next ? -viewHeight : 0;
            } else {
                // 第二页下拉：速度或距离够则回到第一页
                boolean previous = yvel > VEL_THRESHOLD || releasedChild.getTop() > distanceThreshold;
                // For the second page, a top of viewHeight means the first page is back in view; 0
                // keeps the second page.
                finalTop = previous ? viewHeight : 0;
            }
            // settleCapturedViewAt may only be called from inside onViewReleased; it animates
            // whichever page was captured.
            if (dragHelper.settleCapturedViewAt(0, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(DragLayout.this);
            }
        }
    }
}
