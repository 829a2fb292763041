/*
 * Pages through CarParkInfo.DataBean records in a ViewPager. Each page holds a zoomable
 * GestureImageView with the entry image, the plate text and a confirm button. RecyclePagerAdapter
 * recycles the pages: onCreateViewHolder inflates a page and links its gesture controller to the
 * pager once, and onBindViewHolder fills it for a position. The confirm button reports the bound
 * position, and a confirmed single tap on the image calls onImageViewClick, both through the
 * OnConfirmListener passed in.
 */
package com.milevia.callcenter.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.CarParkInfo;

import java.util.List;

public class ViewPagerAdapter extends RecyclePagerAdapter<ViewPagerAdapter.ViewHolder> {

    private Context context;
    private OnConfirmListener confirmListener;
    private List<CarParkInfo.DataBean> dataBeanList;
    private RequestOptions options;
    /**
     * Kept so that each newly created page's gesture controller can be linked to this pager.
     */
    private ViewPager viewPager;

    public ViewPagerAdapter(ViewPager viewPager, Context context, List<CarParkInfo.DataBean> dataBeanList, OnConfirmListener confirmListener) {
        this.viewPager = viewPager;
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.confirmListener = confirmListener;
        this.options = new RequestOptions() //配置图片属性
                .fitCenter()
                .placeholder(R.mipmap.ic_remote_bg)//占位图片
                .error(R.mipmap.ic_remote_bg);
    }

    @Override
    public int getCount() {
        return dataBeanList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_viewpager, container, false);
        final ViewPagerAdapter.ViewHolder holder = new ViewHolder(view);
        // Set at creation rather than on bind, because the link belongs to the view and survives
        // rebinding to other positions.
        holder.photoView.getController().enableScrollInViewPager(viewPager);//解决与viewPager的滑动冲突
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Glide.with(context).load(Uri.parse(dataBeanList.get(position).getInCarImage())).apply(options).into(holder.photoView);
        // The raw plate is shown here, with no openid substitution, unlike the tile list.
        holder.tv_plateno.setText(dataBeanList.get(position).getCarcodo());
        holder.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(position);
                }
            }
        });
        // Only a confirmed single tap is forwarded. Confirmation waits out the double-tap window,
        // so a double tap on the image does not also trigger onImageViewClick.
        holder.photoView.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(MotionEvent event) {
            }

            @Override
            public void onUpOrCancel(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (confirmListener != null) {
                    confirmListener.onImageViewClick();
                }
                // Returning true marks the single tap as consumed.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }
        });
    }

    /**
     * The holder is cast to this class's ViewHolder, so only holders created by this adapter may
     * be passed in.
     */
    public GestureImageView getImageView(RecyclePagerAdapter.ViewHolder holder) {
        return ((ViewHolder) holder).photoView;
    }

    /**
     * Declared static, so the holder keeps no reference to the adapter.
     */
    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {

        private GestureImageView photoView;
        private TextView tv_plateno;
        private TextView tv_sure;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.gestureimageview);
            tv_plateno = itemView.findViewById(R.id.tv_plateno);
            tv_sure = itemView.findViewById(R.id.tv_sure);
        }

    }

    /**
     * onConfirm receives the page position, while onImageViewClick carries no position.
     */
    public interface OnConfirmListener {

        void onConfirm(int position);

        void onImageViewClick();

    }

}
