/*
 * A RadioGroup that reports selections through its own OnCheckedListener. It forwards the group's
 * change events, every click on a RadioButton child, and every setCheckedId call. Children whose
 * ids are passed to setUncheckableIds swallow all touches and show a toast on each press instead.
 * Because clicks are reported as well as changes, tapping the already-checked button still
 * notifies the listener.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milevia.callcenter.utils.ToasUtil;

import java.util.List;

public class RadioGroupEx extends RadioGroup {

    private OnCheckedListener onCheckedListener;
    private List<Integer> uncheckableIds;

    public RadioGroupEx(Context context) {
        this(context, null);
    }

    public RadioGroupEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This forwarding is lost if other code later calls setOnCheckedChangeListener on this
        // group.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (onCheckedListener != null) {
                    onCheckedListener.onChecked(RadioGroupEx.this, checkedId);
                }
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton)child;
            // A click that changes the selection notifies twice: once through the change listener
            // and once here. A click on the already-checked button notifies only here.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckedListener != null) {
                        onCheckedListener.onChecked(RadioGroupEx.this, button.getId());
                    }
                }
            });
        }
    }

    public void setCheckedId (int id) {
        // check() notifies only when the selection changes. The explicit call below makes the
        // listener run even when id is already checked, so a change notifies twice.
        check(id);
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(this, id);
        }
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    public void setUncheckableIds (List<Integer> ids) {
        this.uncheckableIds = ids;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Applies only to children present now. A null or empty list installs nothing, and
            // touch listeners set by earlier calls are not removed.
            if (ids != null && ids.size() > 0 && ids.contains(child.getId())) {
                child.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ToasUtil.showNormalShort(getContext(), "暂无权限");
                        }
                        // Consuming every event keeps the child from being clicked or checked by
                        // touch. Calling check() from code still works.
                        return true;
                    }
                });
            }
        }
    }

    public interface OnCheckedListener {
        void onChecked (RadioGroup group, int checkedId);
    }
}
