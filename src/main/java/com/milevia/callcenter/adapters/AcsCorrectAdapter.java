/*
 * Binds a list of MatchInfo.DataBean records to cards in a RecyclerView. Each card shows a plate,
 * a car image loaded with Glide, the entry time, the parking duration and two amounts. The plate
 * shown prefers a user-entered plate over the record's own. Tapping the plate opens
 * InputPlateDialog, whose result is written back into the shared list before the whole list is
 * redrawn. The correct and reduction buttons hand the bound record to the listener given at
 * construction, and tapping the image opens PhotoViewActivity.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.MatchInfo;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.widgets.InputPlateDialog;

import java.util.List;

public class AcsCorrectAdapter extends RecyclerView.Adapter<AcsCorrectAdapter.ViewHolder> {


    /**
     * Used to inflate rows, to drive Glide and to start PhotoViewActivity.
     */
    private Context context;
    /**
     * Held by reference: the plate dialog's callback writes into these same beans, so the edits
     * are visible to the code that passed the list in.
     */
    private List<MatchInfo.DataBean> matchList;
    private OnItemClickListener onItemClickListener;
    /**
     * Null until setParkName is called, and bound as an empty string in that case.
     */
    private String parkName;

    public AcsCorrectAdapter(Context context, List<MatchInfo.DataBean> matchList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.matchList = matchList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_correct, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Every row shows the same park name, because it is one adapter-wide value rather than a
        // field of the record.
        holder.tv_park_name.setText(TextUtils.isEmpty(parkName) ? "" : parkName);
        final MatchInfo.DataBean dataBean = matchList.get(position);
        // Plate priority: a non-empty inputPlate, set through the dialog below, wins. Otherwise
        // the record's plate is used, and an empty value or one starting with 无 or openid becomes
        // the label 无车牌. For example, inputPlate "" with plate "openid123" shows 无车牌.
        String licensePlateNumber = dataBean.getInputPlate();
        if (TextUtils.isEmpty(licensePlateNumber)) {
            licensePlateNumber = dataBean.getLicensePlateNumber();
            if (TextUtils.isEmpty(licensePlateNumber) || licensePlateNumber.startsWith("无") || licensePlateNumber.startsWith("openid")) {
                licensePlateNumber = "无车牌";
            }
        }
        holder.tv_plate.setText(licensePlateNumber);


        Glide.with(context).load(dataBean.getImagePath()).centerCrop().placeholder(R.drawable.ic_cp_no_photo).error(R.drawable.ic_cp_no_photo).into(holder.iv_car_img);

        holder.tv_in_time.setText("入场时间:" + dataBean.getInTime());
        holder.tv_stop_time.setText("停车时长:" + dataBean.getParkTime());
        // Amounts are held in hundredths and divided by 100f before formatting, so a cost of 1250
        // becomes the string "12.5" passed to CommonUtil.formatPrice.
        holder.tv_price.setText("¥" + CommonUtil.formatPrice(String.valueOf(dataBean.getCost() / 100f)));
        holder.tv_price1.setText("¥" + CommonUtil.formatPrice(String.valueOf(dataBean.getRealCost() / 100f)));
        holder.tv_correct.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onCorrect(dataBean);
            }
        });
        holder.tv_reduction.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onReduction(dataBean);
            }
        });
        // Copied into an effectively final local because the lambda below cannot capture the
        // reassigned licensePlateNumber. The dialog therefore receives the plate exactly as
        // displayed, including the 无车牌 label.
        final String plate = licensePlateNumber;
        holder.tv_plate.setOnClickListener(v -> new InputPlateDialog(context, plate, inputPlate -> {
            // The entered plate is stored on the bean at the position captured at bind time. The
            // full list is then redrawn so that the plate priority above picks it up.
            matchList.get(position).setInputPlate(inputPlate);
            notifyDataSetChanged();
        }).show());
        holder.iv_car_img.setOnClickListener(v -> {
            Intent intent = new Intent(context, PhotoViewActivity.class);
            // Passes the image path to the launched activity as the "imgurl" extra.
            intent.putExtra("imgurl", dataBean.getImagePath());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    /**
     * Looks up the card's views once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_park_name;
        TextView tv_plate;
        ImageView iv_car_img;
        TextView tv_in_time;
        TextView tv_stop_time;
        TextView tv_price;
        TextView tv_price1;
        TextView tv_correct;
        TextView tv_reduction;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_park_name = itemView.findViewById(R.id.tv_park_name);
            tv_plate = itemView.findViewById(R.id.tv_plate);
            iv_car_img = itemView.findViewById(R.id.iv_car_img);
            tv_in_time = itemView.findViewById(R.id.tv_in_time);
            tv_stop_time = itemView.findViewById(R.id.tv_stop_time);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price1 = itemView.findViewById(R.id.tv_price1);
            tv_correct = itemView.findViewById(R.id.tv_correct);
            tv_reduction = itemView.findViewById(R.id.tv_reduction);
        }
    }

    /**
     * Callbacks receive the bean itself rather than a position, so the handler gets the record
     * bound to the tapped row.
     */
    public interface OnItemClickListener {

        /**
         * 一次纠正
         *
         * @param dataBean
         */
        void onCorrect(MatchInfo.DataBean dataBean);

        /**
         * 减免
         *
         * @param dataBean
         */
        void onReduction(MatchInfo.DataBean dataBean);

    }

}
