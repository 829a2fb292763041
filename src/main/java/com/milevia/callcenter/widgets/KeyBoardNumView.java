/*
 * Builds a four-row on-screen keyboard in code, with digit, letter and switch keys and a delete
 * icon, and reports taps to one listener. The constructor sets vertical orientation, creates
 * textViewList and calls addChildView. addChildView adds the rows, collects every key TextView in
 * row order, then labels and wires each key from numbers by its list index. The switch key calls
 * onSwitchClick, the icon calls onDelClick, and any other key sends its label to onItemClick. The
 * listener is read at tap time, so it may be set after construction.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * num key
 * 1 2 3 4 5 6 7 8 9 0
 * Q W E R T Y U I O P
 * A S D F G H J K L
 * Z X C V B N M 字 del
 *
 */
public class KeyBoardNumView extends LinearLayout {
    /**
     * Key labels in the exact order keys are added to textViewList: 10 + 10 + 9 + 8 = 37 entries.
     * Changing a row's key count without changing this array breaks the index pairing, and a list
     * longer than the array makes the labelling loop throw.
     */
    private static String[] numbers = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", "字"};
    /**
     * Every text key in row order. The delete icon is not in it, so the final loop gives it no
     * label and no key listener.
     */
    private List<TextView> textViewList;

    public KeyBoardNumView(Context context) {
        this(context, null);
    }

    public KeyBoardNumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        textViewList = new ArrayList<>();
        addChildView(context);
    }

    private void addChildView(Context context) {
        int marginSpace = DisplayUtil.dpToPx(getResources(), 6);
        Point point = DisplayUtil.getScreenSize(context);
        // Ten keys plus eleven margin gaps fill the screen width, so the key grid is sized from
        // the screen rather than from this view. With a 1080 px screen and an 18 px margin, (1080
        // - 198) / 10 = 88 px per key after integer division.
        int textView_width = ( point.x - (marginSpace * 11) ) / 10;
        int textView_height = DisplayUtil.dpToPx(getResources(), 44);

        LinearLayout layout_row_1 = new LinearLayout(context);
        layout_row_1.setOrientation(LinearLayout.HORIZONTAL);
        layout_row_1.setGravity(Gravity.CENTER);
        layout_row_1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(layout_row_1);

        for(int i = 0; i< 10; i++) {
            // Inflated with no parent, so the layout's root params are dropped and replaced just
            // below. The cast requires that layout's root to be a TextView.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_keyboard_layout, null);
            LayoutParams params = new LayoutParams(textView_width, textView_height);
            // The first key of each row gets no margins. Every later key gets a left gap plus the
            // same gap above and below.
            if(i > 0) {
                params.leftMargin = marginSpace;
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
            }
            textView.setLayoutParams(params);

            layout_row_1.addView(textView);
            textViewList.add(textView);
        }

        LinearLayout layout_row_2 = new LinearLayout(context);
        layout_row_2.setOrientation(LinearLayout.HORIZONTAL);
        layout_row_2.setGravity(Gravity.CENTER);
        layout_row_2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(layout_row_2);

        for(int i = 0; i< 10; i++) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_keyboard_layout, null);
            LayoutParams params = new LayoutParams(textView_width, textView_height);
            if(i > 0) {
                params.leftMargin = marginSpace;
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
            }
            textView.setLayoutParams(params);

            layout_row_2.addView(textView);
            textViewList.add(textView);
        }

        LinearLayout layout_row_3 = new LinearLayout(context);
        layout_row_3.setOrientation(LinearLayout.HORIZONTAL);
        layout_row_3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout_row_3.setGravity(Gravity.CENTER);
        addView(layout_row_3);

        for(int i = 0; i< 9; i++) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_keyboard_layout, null);
            LayoutParams params = new LayoutParams(textView_width, textView_height);
            if(i > 0) {
                params.leftMargin = marginSpace;
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
            }
            textView.setLayoutParams(params);

            layout_row_3.addView(textView);
            textViewList.add(textView);
        }

        LinearLayout layout_row_4 = new LinearLayout(context);
        layout_row_4.setOrientation(LinearLayout.HORIZONTAL);
        layout_row_4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout_row_4.setGravity(Gravity.CENTER);
        addView(layout_row_4);

        // Only eight keys here, which leaves room for the delete icon appended after the loop.
        for(int i = 0; i< 8; i++) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_keyboard_layout, null);
            LayoutParams params = new LayoutParams(textView_width, textView_height);
            if(i > 0) {
                params.leftMargin = marginSpace;
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
            }
            textView.setLayoutParams(params);

            layout_row_4.addView(textView);
            textViewList.add(textView);
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.ic_key_del);

        // The icon keeps its own width, and its height matches the keys so the row stays level.
        LayoutParams imageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, textView_height);
        imageViewParams.leftMargin= marginSpace;
        imageView.setLayoutParams(imageViewParams);

        layout_row_4.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null) {
                    onItemClickListener.onDelClick();
                }
            }
        });

        // Labels keys by position, so index i of textViewList gets numbers[i]. The captured index
        // lets each click read its own label back.
        for(int i = 0; i<textViewList.size(); i++) {
            textViewList.get(i).setText(numbers[i]);
            final int index = i;
            textViewList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null) {
                        String text = numbers[index];
                        // The switch key is matched by its label, so it never reaches onItemClick.
                        // Every other label, digit or letter, is passed on unchanged.
                        if(text.equals("字")) {
                            onItemClickListener.onSwitchClick();
                        } else {
                            onItemClickListener.onItemClick(text);
                        }
                    }
                }
            });
        }

    }

    /**
     * One listener serves all keys. Setting another replaces it, and null makes every key do
     * nothing.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String key);
        void onSwitchClick();
        void onDelClick();
    }
}
