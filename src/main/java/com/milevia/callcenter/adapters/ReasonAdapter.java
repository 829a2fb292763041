/*
 * Presents a single-choice list of QueryReasonBean.DataBean reasons, where selectedPosition marks
 * the one highlighted row. Tapping a row selects it and saves its reason text through App's
 * SpUtil. The externally owned et_fl container is shown only when the row's text is 其他, and an
 * empty reason is saved in that case. The selection is redrawn for all rows through
 * notifyDataSetChanged, and the tapped position is then passed to an optional listener.
 * clearSelection removes any highlight.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.QueryReasonBean;

import java.util.List;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ViewHolder> {
    /**
     * A container owned by the caller. This adapter only toggles its visibility: visible while the
     * 其他 row is chosen, gone otherwise.
     */
    FrameLayout et_fl;
    /**
     * Starts at 0, so the first row is highlighted before any tap, but this adapter saves no
     * reason until a row is actually tapped.
     */
    private int selectedPosition = 0;
    private Context context;
    private List<QueryReasonBean.DataBean> dataBeans;
    private ReasonAdapter.OnItemClickListener onItemClickListener;

    public ReasonAdapter(Context context, FrameLayout et_fl, List<QueryReasonBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;
        this.et_fl = et_fl;
    }

    public void clearSelection() {
        // -1 matches no position, so after the redraw every row binds as unselected.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reason_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.reason_text.setText(dataBeans.get(position).getReason());
        holder.check_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first, then shown again below only for the 其他 row.
                et_fl.setVisibility(View.GONE);
                // Records the row's current adapter position as the single selection.
                selectedPosition = holder.getAdapterPosition();
                holder.check_image.setSelected(true);
                holder.reason_text.setSelected(true);
                // The full redraw is what clears the highlight from the previously selected row.
                // The direct setSelected calls above only update this row at once.
                notifyDataSetChanged();
                // The 其他 row saves an empty reason and reveals et_fl. Any other row saves its own
                // reason text.
                if (holder.reason_text.getText().equals("其他")) {
                    App.getApp().getSpUtil().setReason("");
                    et_fl.setVisibility(View.VISIBLE);
                } else {
                    App.getApp().getSpUtil().setReason(dataBeans.get(position).getReason());
                    et_fl.setVisibility(View.GONE);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // Selection state is reapplied on every bind, so a recycled view does not keep the
        // highlight of the row it showed before.
        if (position == selectedPosition) {
            holder.check_image.setSelected(true);
            holder.reason_text.setSelected(true);
        } else {
            holder.check_image.setSelected(false);
            holder.reason_text.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public void setOnItemClickListener(ReasonAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout check_lin;
        private TextView reason_text;
        private ImageView check_image;

        public ViewHolder(View itemView) {
            super(itemView);
            check_lin = itemView.findViewById(R.id.check_lin);
            reason_text = itemView.findViewById(R.id.reason_text);
            check_image = itemView.findViewById(R.id.check_image);
        }
    }
}
