package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.milevia.callcenter.R;

/**
 * On every scroll, asks the RtspPlayer in each row to check its visibility.
 */
public class MyScrollView extends ScrollView {
    private LinearLayout rowContainer;

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        try {
            // The first child is cached once as the row container. Replacing it later is not
            // picked up. A first child that is not a LinearLayout fails the cast, leaves
            // rowContainer null, and is retried on the next scroll.
            if(rowContainer == null && getChildCount() > 0) {
                rowContainer = (LinearLayout) getChildAt(0);
            }
            if(rowContainer == null) return;
            int childCount = rowContainer.getChildCount();
            if(childCount > 0) {
                for(int i=0; i<childCount; i++) {
                    View view = rowContainer.getChildAt(i);
                    // Every row must contain R.id.rtspplayer. A row without one throws inside the
                    // try, which logs the error and skips the remaining rows for this scroll.
                    RtspPlayer player = view.findViewById(R.id.rtspplayer);
                    player.checkVisible();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
