/*
 * Shows a location icon at the start of the text and an arrow at the end, which points up when
 * state is OPEN (1) and down otherwise, and carries a lane for whoever reads it back.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.ParkInfo;

public class FilterTextView extends TextView {

    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private int state = CLOSE;

    /**
     * Stored only for callers; the view itself never reads it.
     */
    private ParkInfo.LaneInfo laneInfo;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_loc, 0, R.mipmap.icon_arrow_down, 0);
    }

    /**
     * Any value other than OPEN shows the down arrow, but the value is stored as given and
     * getState returns it unchanged.
     */
    public void setState(int state) {
        this.state = state;
        if(state == OPEN){
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_loc, 0, R.mipmap.icon_arrow_up, 0);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_loc, 0,R.mipmap.icon_arrow_down, 0);
        }
    }

    public int getState() {
        return this.state;
    }

    public ParkInfo.LaneInfo getLaneInfo() {
        return laneInfo;
    }

    public void setLaneInfo(ParkInfo.LaneInfo laneInfo) {
        this.laneInfo = laneInfo;
    }
}
