/*
 * Lists in-park plate correction records for the car parks passed in the arguments and opens
 * InParkActivity on a tapped record. getRecognitionRecord posts the query and replaces the list
 * with the response. When the list comes back empty or the request fails, it schedules itself
 * again after 30 seconds through mHandler; pull-to-refresh cancels that pending retry first. A
 * broadcast receiver removes an entry when the second_correct action arrives with its index and
 * reloads once the list is empty. The parent fragment is handed this instance on attach and can
 * supply new car park ids or trigger reloads.
 */
package com.milevia.callcenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.InParkCorrectAdapter;
import com.milevia.callcenter.beans.TwiceCorrectBean;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnInflaterCallback;
import com.milevia.callcenter.ui.InParkActivity;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class InParkCorrectFragment extends BaseFragment {
    /**
     * Car park ids sent as car_park_id. They are read from the arguments in onAttach and can be
     * replaced through setCarpark_ids before the next query.
     */
    private String carpark_ids;

    private XRecyclerView xrecyclerview;
    private InParkCorrectAdapter correctAdapter;
    /**
     * Backing list shared with the adapter and passed whole to InParkActivity. It is cleared and
     * refilled in place so the adapter keeps the same reference.
     */
    private ArrayList<TwiceCorrectBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * True until the first successful response. While it is true, each query shows the loading
     * dialog.
     */
    private boolean isFirst = true;
    /**
     * Lets getRequest start the query at most once. Later loads come from refresh, retries and the
     * receiver.
     */
    private boolean isGetRequest;
    private CustomDialog dialog;
    private View empty_view;
    private static final String TAG = "InParkCorrectFragment";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set before the fragment is attached. A missing carpark_ids key yields
        // an empty string.
        carpark_ids = getArguments().getString("carpark_ids","");
        // A parent fragment that is not an OnInflaterCallback makes the cast throw. With no parent
        // fragment the notification is skipped.
        OnInflaterCallback inflaterCallback = (OnInflaterCallback) getParentFragment();
        if (inflaterCallback != null)
            inflaterCallback.onInParkCorrectFragmentInflate(this);
    }

    public void setCarpark_ids(String carpark_ids) {
        this.carpark_ids = carpark_ids;
    }

    @Override
    public void initView() {
        xrecyclerview = contentView.findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrecyclerview.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.shape_list_divider));
        xrecyclerview.addItemDecoration(decoration);
        xrecyclerview.setArrowImageView(R.mipmap.ic_refresh_arror);
        empty_view = contentView.findViewById(R.id.empty_listview);
        xrecyclerview.setEmptyView(empty_view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milevia.callcenter.action.second_correct");
        // Registered as not exported, so only broadcasts from this app reach it. onDestroyView
        // unregisters it.
        ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void initAction() {
        xrecyclerview.setPullRefreshEnabled(true);
        // Load-more is off because each query replaces the whole list.
        xrecyclerview.setLoadingMoreEnabled(false);
        xrecyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Drops any pending 30-second retry so a manual refresh does not cause a second
                // query shortly after.
                mHandler.removeMessages(0);
                getRecognitionRecord();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void initData() {
        // The dialog is built on the parent fragment's activity, so this fragment needs a parent
        // fragment here.
        dialog = new CustomDialog(getParentFragment().getActivity());
        correctAdapter = new InParkCorrectAdapter(getContext(),dataBeanList);
        xrecyclerview.setAdapter(correctAdapter);
        correctAdapter.setOnItemClickListener(new InParkCorrectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), InParkActivity.class);
                intent.putExtra("position",position);
                // The activity gets the whole list and the tapped index. The receiver later
                // removes the entry at the index carried in the broadcast's index extra.
                intent.putParcelableArrayListExtra("dataList", dataBeanList);
                startActivity(intent);
            }
        });
    }

    @Override
    public void getRequest() {
        if (!isAdded())
            return;
        // A missing connection only shows a toast; the check below still decides whether to query.
        if (!NetworkUtil.isConnection(getActivity())){
            ToasUtil.showNormalShort(getActivity(),"当前网络不可用，请检查网络");
        }
        // No query runs while the stored user id is "-1".
        if (!App.getApp().getSpUtil().getUserId().equals("-1") && !isGetRequest){
            isGetRequest = true;
            getRecognitionRecord();
        }
    }

    /**
     * 查询场内纠牌
     */
    private void getRecognitionRecord() {
        JSONObject params = new JSONObject();
        try {
            params.put("car_park_id",carpark_ids);
            params.put("service_id", App.getApp().getSpUtil().getUserId());
            params.put("service_name", App.getApp().getSpUtil().getUserName());
            params.put("cookie_uid", App.getApp().getSpUtil().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On error the dialog is cancelled but isFirst stays true, so the next query shows it
        // again.
        if (dialog != null && isFirst){
            dialog.show();
        }
        OkGo.<String>post(UrlConfig.GET_CORRECT_LIST).upJson(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.debug(TAG,"查询场内纠牌 -->> " + response.body());
                if (dialog != null && isFirst) {
                    dialog.cancel();
                    isFirst = false;
                }
                // The fragment was destroyed while the request ran: nothing to show, no retry.
                if (getActivity() == null) {
                    return;
                }
                // The list is cleared before parsing, so a failed parse leaves it empty rather
                // than showing earlier records.
                dataBeanList.clear();
                correctAdapter.notifyDataSetChanged();
                xrecyclerview.refreshComplete();
                try {
                    TwiceCorrectBean correctBean = JSON.parseObject(response.body(),TwiceCorrectBean.class);
                    if (correctBean != null && correctBean.getData() != null && correctBean.getData().size() > 0) {
                        dataBeanList.addAll(correctBean.getData());
                        correctAdapter.notifyDataSetChanged();
                    }else{
                        // An empty result starts the 30-second poll. A non-empty list posts no
                        // retry until it empties or the user refreshes.
                        mHandler.sendEmptyMessageDelayed(0,30000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessageDelayed(0,30000);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null) {
                    dialog.cancel();
                }
                if (getActivity() == null) {
                    return;
                }
                xrecyclerview.refreshComplete();
                mHandler.sendEmptyMessageDelayed(0,30000);
            }
        });
    }

    /**
     * Message 0 means run the query again. Each empty, failed or unparsable response posts one
     * with a 30000 ms delay.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                getRecognitionRecord();
            }
        }
    };

    public void onNetChange() {

    }

    /**
     * Forces a reload. Unlike pull-to-refresh, it does not cancel a pending retry.
     */
    public void onRefresh() {
        getRecognitionRecord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView registers the receiver with each new view (the pager makes one on every change
        // of its tabs), so it goes with the view.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry so no query fires after the fragment is destroyed.
        if (mHandler != null){
            mHandler.removeMessages(0);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The index defaults to 0 when the extra is missing. Once the list is empty after a
            // removal, a fresh query runs instead of leaving it blank.
            if (intent != null && intent.getAction().equals("com.milevia.callcenter.action.second_correct")){
                int position = intent.getIntExtra("index",0);
                dataBeanList.remove(position);
                correctAdapter.notifyDataSetChanged();
                if(dataBeanList.size() == 0) {
                    getRecognitionRecord();
                }
            }
        }
    };
}
