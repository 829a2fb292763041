/*
 * A full-width popup listing parks in a vertical RecyclerView with divider lines, built entirely
 * in the constructor. Tapping a row passes the matching ParkInfo to OnParkSelectedCallback. The
 * adapter and the click lambda read the same parkList, so the list must not change while the popup
 * is open.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milevia.callcenter.adapters.ParkListAdapter;
import com.milevia.callcenter.beans.ParkInfo;

import java.util.List;

public class ChooseParkPopup extends PopupWindow {

    public ChooseParkPopup(Context context, List<ParkInfo> parkList, OnParkSelectedCallback callback) {

        //创建适配显示的RecyclerView
        RecyclerView recyclerView = new RecyclerView(context);

        //设置LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));//设置item之间的间隔

        //设置适配器
        ParkListAdapter adapter = new ParkListAdapter(context, parkList);
        // The position is used as an index into parkList. Selecting a park does not dismiss the
        // popup, so the callback has to close it if that is wanted.
        adapter.setOnItemClickListener(position -> {
            callback.onSelected(parkList.get(position));//回调选择结果
        });
        recyclerView.setAdapter(adapter);

        //初始化
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events such as back, and with a background set it also
        // dismisses on touches outside it.
        setFocusable(true);
        // A solid white background keeps list rows from showing through over other content.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * @see #onSelected(ParkInfo park)
     */
    public interface OnParkSelectedCallback {
        /**
         * 选择停车场回调
         *
         * @param park 停车场信息
         */
        void onSelected(ParkInfo park);
    }
}
