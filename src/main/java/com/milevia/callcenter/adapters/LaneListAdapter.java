/*
 * Shows the lane names of a ParkInfo.LaneInfo list as one TextView per row, inflated from
 * adapter_list_item. A tapped row's position is reported to an optional listener. The row layout's
 * root has to be a TextView, because the holder casts the inflated view directly.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.ParkInfo;

import java.util.List;

public class LaneListAdapter extends RecyclerView.Adapter<LaneListAdapter.ViewHolder> {

    private Context context;
    private List<ParkInfo.LaneInfo> laneInfoList;
    private OnItemClickListener onItemClickListener;

    public LaneListAdapter(Context context, List<ParkInfo.LaneInfo> laneInfoList) {
        this.context = context;
        this.laneInfoList = laneInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Text and click handler are both set on every bind, so a recycled view shows and reports
        // the position it is currently bound to.
        holder.textView.setText(laneInfoList.get(position).getLaneName());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return laneInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the adapter position, which the caller maps back to its lane list.
     */
    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast throws ClassCastException if the layout's root is not a TextView.
            textView = (TextView) itemView;
        }
    }

}
