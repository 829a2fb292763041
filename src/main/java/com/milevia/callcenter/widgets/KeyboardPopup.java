package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.milevia.callcenter.R;
import com.milevia.callcenter.interfaces.OnKeyClickListener;

import java.util.regex.Pattern;

public class KeyboardPopup extends PopupWindow {
    public static final int FLAG_PROVINCE = 0;
    public static final int FLAG_LETTER = 1;
    public static final int FLAG_NUMBER = 2;

    private KeyBoardNumView keyBoardNumView;
    private KeyBoardProvinceView keyBoardProvinceView;
    private OnKeyClickListener onKeyClickListener;

    /**
     * Province keys pass straight through. "ABC" shows the number view and gives it back the
     * listener the flag chose (numListener), so letter mode keeps ignoring digits.
     */
    private KeyBoardProvinceView.OnItemClickListener provinceListener = new KeyBoardProvinceView.OnItemClickListener() {
        @Override
        public void onItemClick(String key) {
            if(onKeyClickListener != null) {
                onKeyClickListener.onKeyClick(key);
            }
        }

        @Override
        public void onSwitchClick() {
            keyBoardNumView.setVisibility(View.VISIBLE);
            keyBoardProvinceView.setVisibility(View.GONE);

            keyBoardNumView.setOnItemClickListener(numListener);
        }

        @Override
        public void onDelClick() {
            if(onKeyClickListener != null) {
                onKeyClickListener.onDelClick();
            }
        }

    };

    /**
     * Forwards every key unchanged. Its switch key goes back to the province view.
     */
    private KeyBoardNumView.OnItemClickListener anyKeyListener = new KeyBoardNumView.OnItemClickListener() {
        @Override
        public void onItemClick(String key) {
            if(onKeyClickListener != null) {
                onKeyClickListener.onKeyClick(key);
            }
        }

        @Override
        public void onDelClick() {
            if(onKeyClickListener != null) {
                onKeyClickListener.onDelClick();
            }
        }

        @Override
        public void onSwitchClick() {
            keyBoardNumView.setVisibility(View.GONE);
            keyBoardProvinceView.setVisibility(View.VISIBLE);

            keyBoardProvinceView.setOnItemClickListener(provinceListener);
        }
    };

    /**
     * Forwards only keys that are not all digits, so digit keys do nothing while this listener is
     * set. Its switch key returns to the province view, the same as anyKeyListener.
     */
    private KeyBoardNumView.OnItemClickListener letterOnlyListener = new KeyBoardNumView.OnItemClickListener() {
        @Override
        public void onItemClick(String key) {
            if( !isNumber(key) ) {
                if (onKeyClickListener != null) {
                    onKeyClickListener.onKeyClick(key);
                }
            }
        }

        @Override
        public void onDelClick() {
            if(onKeyClickListener != null) {
                onKeyClickListener.onDelClick();
            }
        }

        @Override
        public void onSwitchClick() {
            keyBoardNumView.setVisibility(View.GONE);
            keyBoardProvinceView.setVisibility(View.VISIBLE);

            keyBoardProvinceView.setOnItemClickListener(provinceListener);
        }
    };

    /**
     * The number view's listener for this popup: letterOnlyListener in letter mode, else
     * anyKeyListener.
     */
    private KeyBoardNumView.OnItemClickListener numListener = anyKeyListener;

    /**
     *
     * @param flag one of FLAG_PROVINCE, FLAG_LETTER, FLAG_NUMBER
     */
    public KeyboardPopup(Context context, int flag, OnKeyClickListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_keyboard, null);
        this.onKeyClickListener = listener;

        keyBoardNumView = contentView.findViewById(R.id.keyboard_num);
        keyBoardProvinceView = contentView.findViewById(R.id.keyboard_province);

        // The flag picks the first view shown and the number view's listener. FLAG_LETTER pairs it
        // with letterOnlyListener, and FLAG_NUMBER with anyKeyListener. Any other value changes no
        // visibility and sets no listener.
        if(flag == FLAG_PROVINCE) {
            keyBoardNumView.setVisibility(View.GONE);
            keyBoardProvinceView.setVisibility(View.VISIBLE);

            keyBoardProvinceView.setOnItemClickListener(provinceListener);
        } else if(flag == FLAG_LETTER) {
            keyBoardNumView.setVisibility(View.VISIBLE);
            keyBoardProvinceView.setVisibility(View.GONE);

            keyBoardNumView.setOnItemClickListener(letterOnlyListener);
            numListener = letterOnlyListener;
        } else if(flag == FLAG_NUMBER) {
            keyBoardNumView.setVisibility(View.VISIBLE);
            keyBoardProvinceView.setVisibility(View.GONE);

            keyBoardNumView.setOnItemClickListener(anyKeyListener);
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With focus and outside touch enabled, touching outside the popup dismisses it.
        setOutsideTouchable(true);
        // The alpha byte of 0xffffff is zero, so this background is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0xffffff));
    }

    private boolean isNumber(String key) {
        // "[0-9]*" also matches the empty string, so "" counts as a number. Only ASCII digits
        // count. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]*");
        if(!pattern.matcher(key).matches()) {
            return false;
        }
        return true;
    }
}
