/*
 * Supplies one TextView per discount rule to a spinner-style list, showing each rule's name. The
 * list passed in is kept by reference, so its owner changes it and then notifies the adapter.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.callcenter.beans.DiscountBean;
import com.milevia.callcenter.databinding.LayoutSpinnerItemBinding;

import java.util.List;

/**
 * 减免规则下拉框的适配器，每项是显示规则名称的TextView（layout_spinner_item）
 */
public class DiscountRulesAdapter extends BaseAdapter {

    private Context context;
    private List<DiscountBean.DataBean> dataBeanList;

    /**
     * dataBeanList must not be null, since getCount and getView read it directly; an empty list
     * shows no items.
     */
    public DiscountRulesAdapter(Context context, List<DiscountBean.DataBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
    }

    @Override
    public int getCount() {
        return dataBeanList.size();
    }

    @Override
    public DiscountBean.DataBean getItem(int position) {
        return dataBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight back to TextView. This holds because the inflated
        // layout's root is itself a TextView; only the text is reset.
        TextView textView = convertView != null ? (TextView) convertView
                : LayoutSpinnerItemBinding.inflate(LayoutInflater.from(context), parent, false).getRoot();
        textView.setText(dataBeanList.get(position).getDiscountName());
        return textView;
    }
}
