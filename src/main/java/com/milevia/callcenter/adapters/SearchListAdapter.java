/*
 * Feeds a list of parks to a list view, one TextView per park showing its name. The adapter reads
 * the caller's list on every call instead of copying it, so rows follow that list once the adapter
 * is told it changed.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.databinding.AdapterSearchItemBinding;

import java.util.List;

/**
 * 监控页车场搜索列表（搜索历史或模糊匹配结果），每行显示车场名称
 */
public class SearchListAdapter extends BaseAdapter {

    private Context context;
    private List<ParkInfo> parkInfoList;

    /**
     * parkInfoList must be non-null; an empty list shows no rows.
     */
    public SearchListAdapter(Context context, List<ParkInfo> parkInfoList) {
        this.context = context;
        this.parkInfoList = parkInfoList;
    }

    @Override
    public int getCount() {
        return parkInfoList.size();
    }

    @Override
    public ParkInfo getItem(int position) {
        return parkInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given, relying on the binding's root being a TextView;
        // only the text is reset per row.
        TextView textView = convertView != null ? (TextView) convertView
                : AdapterSearchItemBinding.inflate(LayoutInflater.from(context), parent, false).getRoot();
        textView.setText(parkInfoList.get(position).getParkName());
        return textView;
    }
}
