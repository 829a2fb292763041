/*
 * A full-screen dialog that lets the user correct a plate by picking from vehicle records matched
 * within one park and time window. Records arrive 15 at a time from MATCH_CAR_LIST and fill a
 * three-column grid, and load-more fetches each further page. Tapping a grid cell animates its
 * image into a ViewPager, where confirming returns that record through ChooseCallBack. The user
 * can instead type a plate and press sure: only the first page for the typed plate is queried, and
 * the callback gets either its first record or a stub holding just the typed text. dataBeanList is
 * shared by the grid adapter and the pager adapter, so any change must be followed by a notify on
 * both.
 */
package com.milevia.callcenter.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.tracker.SimpleTracker;
import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.PlateListAdapter;
import com.milevia.callcenter.adapters.ViewPagerAdapter;
import com.milevia.callcenter.beans.CarParkInfo;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.ToasUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONObject;

public class CorrectPlateDialog extends AppCompatDialog implements View.OnClickListener{
    private static final String TAG = "CorrectPlateDialog";
    private View view_top, view_bottom, background;
    private EditPlateNoLayout tv_plateno;
    private ImageView iv_close;
    private XRecyclerView xRecyclerView;
    private TextView tv_empty_view, tv_sure;
    private PlateListAdapter adapter;
    private Activity context;
    private GridLayoutManager layoutManager;
    private ViewPagerAdapter pagerAdapter;
    private ViewsTransitionAnimator<Integer> animator;
    /**
     * This list is the data both adapters show, so it is mutated in place and never reassigned.
     */
    private List<CarParkInfo.DataBean> dataBeanList = new ArrayList<>();

    private ChooseCallBack chooseCallBack;
    private String startTime, endTime, parkId, plateNo;
    private static final int PAGE_SIZE = 15;
    /**
     * The page index is one-based and is raised before each load-more request. onError lowers it
     * again, so a failed page is asked for once more.
     */
    private int curPage = 1;
    /**
     * Tells the next response to clear the list before appending, so a refresh replaces the
     * results instead of adding to them.
     */
    private boolean isRefresh;

    /**
     * 纠正车牌对话框
     *
     * @param context   上下文
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param parkId    停车场ID
     * @param plateNo   车牌号
     */
    public CorrectPlateDialog(Activity context, String startTime, String endTime, String parkId,
                              String plateNo, ChooseCallBack callBack) {
        super(context, R.style.dialogStyle);
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.parkId = parkId;
        this.plateNo = plateNo;
        this.chooseCallBack = callBack;
        // init must run before getMatchCarList, because the response callback uses the recycler
        // view and both adapters that init creates.
        init();
        getMatchCarList();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_correct_plate, null);
        initView(view);
        initAction();
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The keyboard starts hidden, and the window resizes when it opens so the plate input and
        // buttons stay visible.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The width and height edits on lp only take effect once they are written back to the
        // window.
        dialogWindow.setAttributes(lp);
    }

    private void initAction() {
        view_top.setOnClickListener(this);
        view_bottom.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        //XRecyclerview刷新与加载更多
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 is requested again. Pull refresh is turned off in initView, so this path
                // only runs if it is enabled again.
                isRefresh = true;
                curPage = 1;
                getMatchCarList();
            }

            @Override
            public void onLoadMore() {
                ++curPage;
                getMatchCarList();
            }
        });
    }

    private void initView(View view) {
        view_top = view.findViewById(R.id.view_top);
        view_bottom = view.findViewById(R.id.view_bottom);
        iv_close = view.findViewById(R.id.iv_close);
        xRecyclerView = view.findViewById(R.id.xrecyclerview);
        tv_empty_view = view.findViewById(R.id.tv_empty_view);
        ViewPager viewCarPhotos = view.findViewById(R.id.viewpager);
        background = view.findViewById(R.id.background);
        tv_plateno = view.findViewById(R.id.tv_plateno);
        tv_sure = view.findViewById(R.id.tv_sure);
        //初始化recyclerview
        layoutManager = new GridLayoutManager(context, 3);
        xRecyclerView.setLayoutManager(layoutManager);
        // The decoration gets 10dp converted to pixels for the grid spacing.
        xRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtil.dip2px(context, 10), true));
        adapter = new PlateListAdapter(context, dataBeanList);
        xRecyclerView.setAdapter(adapter);
        LoadingMoreFooterView footView = new LoadingMoreFooterView(context);
        xRecyclerView.setFootView(footView, null);
        // animator is assigned further down in this method. Clicks can only arrive after initView
        // returns, so it is set by then.
        adapter.setOnItemClickListener(position -> animator.enter(position, true));
        // Only load-more paging is active; the list is never pulled down to refresh.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(true);
        //初始化viewpager
        pagerAdapter = new ViewPagerAdapter(viewCarPhotos, context, dataBeanList, new ViewPagerAdapter.OnConfirmListener() {
            @Override
            public void onConfirm(int position) {
                if (chooseCallBack != null) {
                    // The position indexes the shared list, so the pager page and the record
                    // returned always agree.
                    chooseCallBack.onChoose(dataBeanList.get(position));
                }
                dismiss();
            }

            @Override
            public void onImageViewClick() {
                // The exit only starts if the animator is not already leaving, so repeated taps do
                // not restart the return animation.
                if (!animator.isLeaving()) {
                    animator.exit(true);
                }
            }
        });
        viewCarPhotos.setAdapter(pagerAdapter);
        SimpleTracker recyclerTracker = new SimpleTracker() {
            @Override
            protected View getViewAt(int position) {
                try {
                    // 位置+1 跳过XRecyclerView的头部
                    View view = layoutManager.findViewByPosition(position + 1);
                    // A null result means the cell is not laid out, for example when it is
                    // scrolled off screen. Any exception from the lookup is also turned into null.
                    if (view == null) return null;
                    return view.findViewById(R.id.iv_plate);
                } catch (Exception e) {
                    return null;
                }
            }
        };
        SimpleTracker pagerTracker = new SimpleTracker() {
            @Override
            public View getViewAt(int position) {
                RecyclePagerAdapter.ViewHolder holder = pagerAdapter.getViewHolder(position);
                // A pager page that has not been created has no holder, so null is returned
                // instead of an image view.
                return holder == null ? null : pagerAdapter.getImageView(holder);
            }
        };
        animator = GestureTransitions.from(xRecyclerView, recyclerTracker)
                .into(viewCarPhotos, pagerTracker);
        animator.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                // position runs from 0, with the grid showing, to 1, with the pager fully open. At
                // 0.5 the backdrop alpha is (int)(255 × 0.5) = 127, and at 0 it is hidden.
                background.setVisibility(position == 0f ? View.INVISIBLE : View.VISIBLE);
                background.getBackground().setAlpha((int) (255 * position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_top:
            case R.id.view_bottom:
            case R.id.iv_close:
                // While the animator is not leaving, the pager is open or entering, so the click
                // goes back to the grid. Otherwise the same click closes the dialog.
                if (!animator.isLeaving()) {
                    animator.exit(true);
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_sure:
                // Input shorter than three characters is refused with a toast, so a two-character
                // entry never reaches the server.
                if (tv_plateno.getRealText().length() < 3) {
                    ToasUtil.showNormalShort(context, "请输入或选择车牌");
                    return;
                }
                getInputCarInfo(tv_plateno.getRealText());
                break;

            default:
                break;
        }
    }

    /**
     * 获取车牌信息
     */
    private void getInputCarInfo(String plateno) {
        // Unlike getMatchCarList, this always asks for page 1 with the typed plate and ignores
        // curPage.
        try {
            JSONObject json = new JSONObject();
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("carParkId", parkId);
            json.put("plateNo", plateno);
            json.put("curPage", 1);
            json.put("pageSize", PAGE_SIZE);
            json.put("UID", App.getApp().getSpUtil().getUID());
            LogUtil.debug(TAG, "手动输入匹配参数-->> " + json.toString());

            PostRequest<String> request = OkGo.post(UrlConfig.MATCH_CAR_LIST);
            request.upString(json.toString(), MediaType.parse("application/text;charset=utf-8")).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        LogUtil.debug(TAG, "手动输入匹配结果-->> " + response.body());
                        CarParkInfo carParkInfo = JSON.parseObject(response.body(), CarParkInfo.class);
                        // A null data list throws here, and the catch below turns that into
                        // showNoRecord as well.
                        if (carParkInfo == null || carParkInfo.getData().size() <= 0) {
                            showNoRecord();
                        } else {
                            if (chooseCallBack != null) {
                                // Only the first record of the page is returned; any others are
                                // ignored.
                                chooseCallBack.onChoose(carParkInfo.getData().get(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoRecord();
                    }
                    // Runs after either branch. showNoRecord may already have dismissed the
                    // dialog, and dismissing it again is harmless.
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building the request fails, so no response will arrive and the user is
            // told at once.
            showNoRecord();
        }
    }

    private void showNoRecord() {
        ToasUtil.showNormalShort(context, "没有场内记录");
        // The stub record carries only the typed plate. When no callback is set, only the toast is
        // shown and the dialog stays open.
        if (chooseCallBack != null) {
            CarParkInfo.DataBean dataBean = new CarParkInfo.DataBean();
            dataBean.setCarcodo(tv_plateno.getRealText());
            chooseCallBack.onChoose(dataBean);
            dismiss();
        }
    }

    /**
     * 获取模糊匹配列表
     */
    private void getMatchCarList() {
        try {
            JSONObject json = new JSONObject();
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("carParkId", parkId);
            // A plate starting with "无" is replaced by the fixed query value "openid" before it is
            // sent. Other plates are sent as they are.
            json.put("plateNo", plateNo.startsWith("无") ? "openid" : plateNo);
            json.put("curPage", curPage);
            json.put("pageSize", PAGE_SIZE);
            json.put("UID", App.getApp().getSpUtil().getUID());
            LogUtil.debug(TAG, "模糊匹配参数-->> " + json.toString());

            PostRequest<String> request = OkGo.post(UrlConfig.MATCH_CAR_LIST);
            request.upString(json.toString(), MediaType.parse("application/text;charset=utf-8")).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        LogUtil.debug(TAG, "模糊匹配结果-->> " + response.body());
                        if (isRefresh) {
                            // Clearing only on refresh means load-more pages keep adding to the
                            // records already shown.
                            xRecyclerView.refreshComplete();
                            dataBeanList.clear();
                            isRefresh = false;
                        }
                        // Ending the load-more state on every response keeps the footer from
                        // spinning after an empty or a full page.
                        xRecyclerView.loadMoreComplete();
                        CarParkInfo carParkInfo = JSON.parseObject(response.body(), CarParkInfo.class);
                        if (carParkInfo.getData() != null && carParkInfo.getData().size() > 0) {
                            dataBeanList.addAll(carParkInfo.getData());
                            adapter.notifyDataSetChanged();
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page is taken as the end of the results, so further
                            // load-more requests stop.
                            xRecyclerView.setLoadingMoreEnabled(false);
                        }
                        if (curPage == 1) {
                            // The empty view is attached after the first page, so it appears only
                            // if that page left the list empty.
                            xRecyclerView.setEmptyView(tv_empty_view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // The footer stops loading, and the next load-more asks for the failed page
                    // again.
                    --curPage;
                    xRecyclerView.loadMoreComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ChooseCallBack {
        /**
         * The record may be a full server match or a stub built by showNoRecord where only the
         * plate is set.
         */
        void onChoose(CarParkInfo.DataBean dataBean);
    }
}
