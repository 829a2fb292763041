/*
 * Lists TwiceCorrectBean.DataBean records as cards showing park name, car image, entry time and
 * two plate strings side by side, one from plate_no and one from cloud_plate_no. Images load
 * through Glide with one RequestOptions built in the constructor. A tap on the card reports its
 * position to a listener set through setOnItemClickListener. Until a listener is set, taps do
 * nothing.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.TwiceCorrectBean;

import java.util.List;

public class InParkCorrectAdapter extends RecyclerView.Adapter<InParkCorrectAdapter.ViewHolder> {

    private Context context;
    /**
     * Built once and reused for every row: fit-center scaling, with ic_remote_bg shown both while
     * loading and when the load fails.
     */
    private RequestOptions options;
    private List<TwiceCorrectBean.DataBean> dataBeans;
    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public InParkCorrectAdapter(Context context, List<TwiceCorrectBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;
        this.options = new RequestOptions() //配置图片属性
                .fitCenter()
                .placeholder(R.mipmap.ic_remote_bg)//占位图片
                .error(R.mipmap.ic_remote_bg);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_inpark_correct, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The click reports the position captured at this bind, so the caller resolves the record
        // by index.
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        holder.tv_park_name.setText(dataBeans.get(position).getCar_park_name());
        // The image path string is parsed into a Uri before loading, and the shared options supply
        // the scaling and the fallback image.
        Glide.with(context).load(Uri.parse(dataBeans.get(position).getImg_path())).apply(options).into(holder.iv_car);
        holder.tv_in_time.setText("入场时间:" + dataBeans.get(position).getIn_time());
        // plate_no goes into the offline field and cloud_plate_no into the online field, shown
        // next to each other on the same card.
        holder.tv_offline_car.setText(dataBeans.get(position).getPlate_no());
        holder.tv_online_car.setText(dataBeans.get(position).getCloud_plate_no());
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

    /**
     * Holds the card and its five child views, found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_park_name;
        ImageView iv_car;
        TextView tv_in_time;
        TextView tv_offline_car;
        TextView tv_online_car;
        CardView cardview;

        public ViewHolder(View itemView) {
            super(itemView);
            cardview = itemView.findViewById(R.id.cardview);
            tv_park_name = itemView.findViewById(R.id.tv_park_name);
            iv_car = itemView.findViewById(R.id.iv_car);
            tv_in_time = itemView.findViewById(R.id.tv_in_time);
            tv_offline_car = itemView.findViewById(R.id.tv_offline_car);
            tv_online_car = itemView.findViewById(R.id.tv_online_car);
        }
    }

}
