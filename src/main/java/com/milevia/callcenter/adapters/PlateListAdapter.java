/*
 * Shows CarParkInfo.DataBean records as image tiles with a plate caption, sized so three tiles fit
 * across the screen. Each tile loads the entry image through Glide with shared options. A tap on
 * the image forwards its position to an optional listener.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.CarParkInfo;
import com.milevia.callcenter.utils.DisplayUtil;

import java.util.List;

public class PlateListAdapter extends RecyclerView.Adapter<PlateListAdapter.ViewHolder> {

    private Context context;
    private RequestOptions options;
    /**
     * Read by reference for both the item count and each bind.
     */
    private List<CarParkInfo.DataBean> dataBeanList;
    private OnItemClickListener onItemClickListener;

    public PlateListAdapter(Context context, List<CarParkInfo.DataBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.options = new RequestOptions() //配置图片属性
                .fitCenter()
                .placeholder(R.mipmap.ic_remote_bg)//占位图片
                .error(R.mipmap.ic_remote_bg);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_plate_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //如果是openid则设置为无车牌
        holder.tv_plateno.setText(dataBeanList.get(position).getCarcodo().startsWith("openid") ? "无车牌" : dataBeanList.get(position).getCarcodo());
        // The entry image is loaded with the shared options: fit-center scaling, and ic_remote_bg
        // while loading or when the load fails.
        Glide.with(context).load(Uri.parse(dataBeanList.get(position).getInCarImage())).apply(options).into(holder.iv_plate);
        holder.iv_plate.setOnClickListener(new View.OnClickListener() {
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
        return dataBeanList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

    /**
     * Sizing happens in the holder constructor, once per inflated view, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_plateno;
        ImageView iv_plate;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_plate = itemView.findViewById(R.id.iv_plate);
            tv_plateno = itemView.findViewById(R.id.tv_plateno);
            //按屏幕宽度三等分设置图片的布局参数
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_plate.getLayoutParams();
            // 40dp of margin is subtracted before dividing. For example, if dip2px(40) gives
            // 120px, a 1080px-wide screen yields (1080 - 120) / 3 = 320px.
            layoutParams.width = (DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 40)) / 3;
            // Height keeps a 224:168 ratio, multiplying before the integer division, so a width of
            // 320px gives 320 * 168 / 224 = 240px.
            layoutParams.height = layoutParams.width * 168 / 224;
            iv_plate.setLayoutParams(layoutParams);
        }
    }

}
