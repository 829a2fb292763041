/*
 * Edits a vehicle plate in three parts: a province character, a letter, and up to six more
 * characters, each typed on a KeyboardPopup that opens when its TextView is tapped. onClick
 * highlights the tapped part, builds a new popup with the matching keyboard flag and its own key
 * listener, and shows it near the bottom of the window. Picking a province opens the letter
 * keyboard, and picking a letter opens the number keyboard, by calling onClick again; delete on
 * the letter keyboard goes back to the province. The popup field holds the popup most recently
 * built, and getRealText joins the three parts.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milevia.callcenter.R;
import com.milevia.callcenter.interfaces.OnKeyClickListener;
import com.milevia.callcenter.utils.DisplayUtil;

import java.util.Arrays;
import java.util.List;

public class EditPlateNoLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private KeyboardPopup popup;

    /**
     * Set in the constructor to 98dp converted to pixels; setyDistance replaces it with a raw
     * pixel value, which every popup then uses as its y offset.
     */
    private int yDistance;//归属车键盘和数字键盘距离底部高度

    private TextView tv_province;
    private TextView tv_letter;
    private TextView tv_number;

    /**
     * Holds at most 6 characters with no spaces; tv_number shows the same text spaced out by
     * setSpaceText.
     */
    private String realTxt = "";//输入的真实数字

    /**
     * province and letter keep these starting values until a key is chosen, so getRealText
     * includes them even if those keyboards are never used.
     */
    private String province = "浙";

    private String letter = "A";

    /**
     * Keys from the province keyboard that are appended to realTxt instead of replacing province.
     */
    private List<String> specialArray = Arrays.asList("使", "领", "警", "学", "港", "澳");

    public EditPlateNoLayout(Context context) {
        this(context, null);
    }

    public EditPlateNoLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        inflate(context, R.layout.layout_plateno, this);
        tv_province = findViewById(R.id.tv_province);
        tv_letter = findViewById(R.id.tv_letter);
        tv_number = findViewById(R.id.tv_number);

        tv_province.setOnClickListener(this);
        tv_letter.setOnClickListener(this);
        tv_number.setOnClickListener(this);

        yDistance = DisplayUtil.dip2px(context, 98);
    }

    public void setyDistance(int yDistance) {
        this.yDistance = yDistance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_province:
                tv_province.setBackgroundResource(R.drawable.shape_roundrect_orange);
                tv_letter.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_number.setBackgroundResource(R.drawable.shape_roundrect_normal);
                // Each tap builds a new popup and assigns it to the shared field, so the listeners
                // below dismiss the popup that is currently showing.
                popup = new KeyboardPopup(context, KeyboardPopup.FLAG_PROVINCE, new OnKeyClickListener() {
                    @Override
                    public void onKeyClick(String key) {
                        //当是"使", "领", "警", "学", "港", "澳"时，直接跳转到realTxt
                        if(specialArray.contains(key)){
                            // Special characters are added to the character part, not stored as
                            // the province, while it holds fewer than 6 characters.
                            if(realTxt.length() < 6){
                                realTxt +=  key;
                            }
                            setSpaceText();
                            if(realTxt.length() == 6){
                                popup.dismiss();
                            }
                        } else {
                            province = key;
                            tv_province.setText(key);
                        }
                        // Reached for ordinary and special keys alike, so a special key also
                        // closes this keyboard and moves on to the letter keyboard.
                        popup.dismiss();
                        // Calling onClick directly opens the letter keyboard and highlights the
                        // letter field exactly as a tap would.
                        onClick(tv_letter);
                    }

                    // Delete on the province keyboard does nothing.
                    @Override
                    public void onDelClick() {
                    }
                });
                popup.showAtLocation(v, Gravity.BOTTOM, 0, yDistance);
                popup.update();
                break;
            case R.id.tv_letter:
                tv_province.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_letter.setBackgroundResource(R.drawable.shape_roundrect_orange);
                tv_number.setBackgroundResource(R.drawable.shape_roundrect_normal);
                popup = new KeyboardPopup(context, KeyboardPopup.FLAG_LETTER, new OnKeyClickListener() {
                    @Override
                    public void onKeyClick(String key) {
                        // Any key replaces the letter; there is one letter, so there is no length
                        // check.
                        letter = key;
                        tv_letter.setText(key);
                        popup.dismiss();
                        onClick(tv_number);
                    }

                    @Override
                    public void onDelClick() {
                        // Going back does not clear the chosen letter.
                        popup.dismiss();
                        onClick(tv_province);
                    }
                });
                popup.showAtLocation(v, Gravity.BOTTOM, 0, yDistance);
                popup.update();
                break;
            case R.id.tv_number:
                tv_province.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_letter.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_number.setBackgroundResource(R.drawable.shape_roundrect_orange);
                popup = new KeyboardPopup(context, KeyboardPopup.FLAG_NUMBER, new OnKeyClickListener() {
                    @Override
                    public void onKeyClick(String key) {
                        // Once six characters are stored, further keys are ignored until one is
                        // deleted.
                        if(realTxt.length() < 6){
                            // Letters that look like digits are stored as digits: pressing "O"
                            // appends "0" and pressing "I" appends "1".
                            if(key.equals("O")){
                                key = "0";
                            } else if(key.equals("I")){
                                key = "1";
                            }
                            realTxt += key;
                            setSpaceText();
                            // The keyboard closes itself on the sixth character; tapping tv_number
                            // again reopens it, but keys are ignored until delete is used.
                            if(realTxt.length() == 6){
                                popup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onDelClick() {
                        // Delete on an empty realTxt does nothing and stays on the number
                        // keyboard.
                        if(realTxt.length() > 0){
                            realTxt = realTxt.substring(0, realTxt.length() - 1);
                            setSpaceText();
                        }
                    }
                });
                popup.showAtLocation(v, Gravity.BOTTOM, 0, yDistance);
                popup.update();
                break;
        }
        // Attached to the popup just built in the switch, so dismissing any keyboard, by key or
        // otherwise, clears all three highlights.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_province.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_letter.setBackgroundResource(R.drawable.shape_roundrect_normal);
                tv_number.setBackgroundResource(R.drawable.shape_roundrect_normal);
            }
        });
    }

    /**
     * Puts one space between characters and none at the end: "12A" is shown as "1 2 A", and an
     * empty realTxt shows empty text.
     */
    private void setSpaceText(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < realTxt.length(); i++) {
            builder.append(realTxt.charAt(i));
            if(i < realTxt.length() - 1){
                builder.append(" ");
            }
        }
        tv_number.setText(builder.toString());
    }

    /**
     * The parts are joined with no separator and no length check: with the starting values and
     * realTxt "12345" the result is "浙A12345".
     */
    public String getRealText(){
        return province + letter + realTxt;
    }
}
