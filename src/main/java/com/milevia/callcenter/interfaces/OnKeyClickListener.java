package com.milevia.callcenter.interfaces;

/**
 * Keypad events: onKeyClick gets the pressed digit as text, onDelClick a deletion.
 */
public interface OnKeyClickListener {

    /**
     * 按下数字键
     * @param text          按下数字键的内容
     */
    void onKeyClick(String text);

    /**
     * 删除
     */
    void onDelClick();

}
