/*
 * Shows lanes in a vertical RecyclerView inside a popup half the screen wide, and reports the
 * tapped lane and the popup's closing through EventCallback. A tap dismisses the popup, then looks
 * the lane up in data by adapter position.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milevia.callcenter.adapters.LaneListAdapter;
import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.utils.DisplayUtil;

import java.util.List;

public class LaneListPopup extends PopupWindow {

    public LaneListPopup(Context context, List<ParkInfo.LaneInfo> data, EventCallback eventCallback) {
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        LaneListAdapter adapter = new LaneListAdapter(context, data);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LaneListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Dismissing also runs the dismiss listener set below, so a pick raises onDismiss
                // as well as onItemClick.
                dismiss();
                if(eventCallback != null) {
                    // The position indexes the same data list given to the adapter, so that list
                    // must not change behind the adapter.
                    eventCallback.onItemClick(data.get(position));
                }
            }
        });

        setContentView(recyclerView);
        // Half the screen width, for example 540 px on a 1080 px screen. The height follows the
        // list.
        setWidth(DisplayUtil.getScreenSize(context).x / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(eventCallback != null) {
                    eventCallback.onDismiss();
                }
            }
        });
    }

    public interface EventCallback {
        void onItemClick(ParkInfo.LaneInfo laneInfo);
        void onDismiss();
    }
}
