/*
 * Same pattern for parks: each ParkInfo becomes one TextView row showing getParkName(), inflated
 * from the shared adapter_list_item layout. A tap forwards the row index to the listener set
 * through setOnItemClickListener, and nothing happens on tap before a listener is set.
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

public class ParkListAdapter extends RecyclerView.Adapter<ParkListAdapter.ViewHolder> {

    private Context context;
    /**
     * Used by reference. getItemCount reads its current size, so changes to this list appear after
     * the owner calls a notify method.
     */
    private List<ParkInfo> parkInfoList;
    private OnItemClickListener onItemClickListener;

    public ParkListAdapter(Context context, List<ParkInfo> parkInfoList) {
        this.context = context;
        this.parkInfoList = parkInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textView.setText(parkInfoList.get(position).getParkName());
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
        return parkInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root is cast straight to TextView, so adapter_list_item's root element
            // has to be a TextView or construction throws.
            textView = (TextView) itemView;
        }
    }

}
