/*
 * Shows live camera streams for a parking lot chosen by name. On first request it posts for the
 * user's authorized parks, preselects the most recent search or else the first park, and posts
 * that park's id for a device tree. findCameras walks the tree into laneList, and showMonitorList
 * inflates one RtspPlayer row per camera. The search box filters all parks with FuzzyFinder as the
 * user types; an empty box shows up to five recent searches saved per user through FileUtil.
 * curPlayer and playerIndex carry the player sent to full screen, so onActivityResult can apply
 * its returned url and restart it.
 */
package com.milevia.callcenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.SearchListAdapter;
import com.milevia.callcenter.beans.MonitorPark;
import com.milevia.callcenter.beans.ParkBeanItem;
import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.beans.ParkListBean;
import com.milevia.callcenter.beans.ParkTreeBean;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.ui.FullScreenActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.FuzzyFinder;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.RtspPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc : 监控视频页面
 */

public class MonitoringFragment extends BaseFragment {

    private TextView tv_title;
    private Toolbar base_toolbar;
    private ImageView imgBack;
    private ImageView imgMine;
    private ImageView imgRefresh;

    private LinearLayout ll_search;
    private EditText et_search;
    private ImageView iv_search;
    private ListView search_list;

    private RelativeLayout rl_research;
    private LinearLayout ll_monitor;
    private TextView tv_park_name;
    private LinearLayout ll_monitor_container;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    private HashMap<String, String> coverMap;


    /**
     * All parks the user may view, as id and name pairs built by getParkList; stays null until
     * that request succeeds with a non-empty result.
     */
    private List<ParkInfo> parkListData;
    /**
     * Backing list given to searchListAdapter in initData; it is cleared and refilled in place,
     * holding either fuzzy matches or the recent searches, so the adapter keeps seeing the same
     * list.
     */
    private List<ParkInfo> dataList = new ArrayList<>();
    /**
     * Recent searches, newest first, capped at five entries and written to searchFilename after
     * each change.
     */
    private List<ParkInfo> searchList;
    private SearchListAdapter searchListAdapter;
    private String searchFilename;

    private InputMethodManager inputMethodManager;
    private CustomDialog dialog;


    /**
     * Set by onFullScreen; stopped when returning to search, when no cameras are found or when the
     * lane list is empty, and disposed in onDestroy.
     */
    private RtspPlayer curPlayer;   //当前操作的播放器
    /**
     * Position of curPlayer in laneList, so a url returned from full screen is written back to the
     * matching lane.
     */
    private int playerIndex;  //当前操作的播放器下标

    private List<MonitorPark.LaneData> laneList = new ArrayList<>();     //当前停车场的车道列表
    /**
     * Guards getRequest so the park list is requested only once per fragment instance.
     */
    private boolean isGetParkList;
    /**
     * Set by setShowAppBar and read in initView to swap the user icon for a back arrow.
     */
    private boolean showBackBtn;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_monitoring;
    }

    @Override
    public void initView() {
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_monitoring));
        base_toolbar = contentView.findViewById(R.id.base_toolbar);
        imgBack = contentView.findViewById(R.id.img_back);
        imgMine = contentView.findViewById(R.id.img_mine);
        imgRefresh = contentView.findViewById(R.id.img_refresh);

        imgRefresh.setVisibility(View.GONE);
        // showBackBtn may have been set by setShowAppBar before the views existed, so it is
        // applied here: the back arrow replaces the user icon, and tapping it finishes the host
        // activity.
        if (showBackBtn) {
            imgBack.setImageResource(R.drawable.ic_arrow_back);
            imgMine.setVisibility(View.GONE);
        }
        imgBack.setVisibility(showBackBtn ? View.VISIBLE : View.GONE);
        imgBack.setOnClickListener(v -> requireActivity().finish());

        ll_search = contentView.findViewById(R.id.ll_search);
        et_search = contentView.findViewById(R.id.et_search);
        iv_search = contentView.findViewById(R.id.iv_search);
        search_list = contentView.findViewById(R.id.search_list);

        rl_research = contentView.findViewById(R.id.rl_research);
        ll_monitor = contentView.findViewById(R.id.ll_monitor);
        tv_park_name = contentView.findViewById(R.id.tv_park_name);
        ll_monitor_container = contentView.findViewById(R.id.ll_monitor_container);

        ll_empty = contentView.findViewById(R.id.ll_empty);
        iv_empty = contentView.findViewById(R.id.iv_empty);
        tv_empty = contentView.findViewById(R.id.tv_empty);
        base_toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimaryDark));
        // On API 35 and above the toolbar grows by the status bar height and gets the same top
        // padding, so its title and icons sit below the status bar; for example a 56px toolbar
        // with a 24px status bar becomes 80px tall with 24px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewGroup.LayoutParams layoutParams = base_toolbar.getLayoutParams();
            layoutParams.height += AppContants.statusBarHeight;
            base_toolbar.setLayoutParams(layoutParams);
            base_toolbar.setPadding(0, AppContants.statusBarHeight, 0, 0);
        }
        tv_title.setTextColor(getActivity().getResources().getColor(R.color.f2));
        imgMine.setImageResource(R.mipmap.ic_user_white);
    }

    /**
     * Can be called before or after initView: the flag covers the later case, and the null checks
     * apply the change at once only when the views already exist.
     */
    public void setShowAppBar() {
        showBackBtn = true;
        if (imgMine != null) {
            imgMine.setVisibility(View.GONE);
        }
        if (imgBack != null) {
            imgBack.setVisibility(View.VISIBLE);
            imgBack.setOnClickListener(view -> requireActivity().finish());
        }
    }

    @Override
    public void initAction() {
        // Returns from the monitor view to the search view: lanes and rows are dropped, and the
        // full-screen player is stopped synchronously and forgotten, so a delayed restart in
        // onActivityResult finds curPlayer null. The cursor moves to the end of the kept park
        // name.
        rl_research.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laneList.clear();
                ll_monitor_container.removeAllViews();
                if (curPlayer != null) {
                    curPlayer.stop(RtspPlayer.MODE_SYNC);
                }
                curPlayer = null;
                playerIndex = 0;

                ll_monitor.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
                et_search.setSelection(et_search.getText().length());
            }
        });

        imgMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineActivity.class));
            }
        });

        // The same icon doubles as a clear button; emptying the text makes afterTextChanged switch
        // the list back to recent searches and the icon back to search.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes dataList because that is the adapter's list, so the tapped row
                // is either a fuzzy match or a recent search.
                String parkName = dataList.get(position).getParkName();
                String parkId = dataList.get(position).getParkId();
                et_search.setText(parkName);

                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    ToasUtil.showNormalShort(getActivity(), "请输入停车场名称");
                    return;
                }

                if (TextUtils.isEmpty(parkId)) {
                    ToasUtil.showNormalShort(getActivity(), "请输入正确的停车场名称");
                    return;
                }

                // Moves a repeated park to the front instead of storing it twice; removing inside
                // the for-each loop works only because break exits right after.
                for (ParkInfo info : searchList) {
                    if (info.getParkName().equals(et_search.getText().toString())) {
                        //去掉重复的
                        searchList.remove(info);
                        break;
                    }
                }
                // Trimming before the insert keeps the list at five at most: five entries with no
                // duplicate drop the oldest to four, then the new entry makes five; if a duplicate
                // was removed the size is already four and nothing more is dropped.
                if (searchList.size() >= 5) {
                    //保留最新的5条
                    searchList.remove(searchList.size() - 1);
                }

                ParkInfo parkInfo = new ParkInfo();
                parkInfo.setParkId(parkId);
                parkInfo.setParkName(et_search.getText().toString());
                searchList.add(0, parkInfo);
                // The history is saved before the tree request, so the choice is kept even if
                // loading cameras fails.
                FileUtil.saveObj(searchList, searchFilename);
                searchListAdapter.notifyDataSetChanged();
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                search_list.setVisibility(View.GONE);
                getTreeUrlByParkId(parkInfo.getParkId());
            }
        });

        //监听搜索
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Keyboard search key: unlike a list tap, the id comes from an exact name match in
                // parkListData, so text that only partly matches a park is refused with a toast.
                // Returning true consumes the action; other actions return false for default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        ToasUtil.showNormalShort(getActivity(), "请输入停车场名称");
                        return true;
                    }

                    String parkId = getParkIdByName(et_search.getText().toString());
                    if (TextUtils.isEmpty(parkId)) {
                        ToasUtil.showNormalShort(getActivity(), "请输入正确的停车场名称");
                        return true;
                    }

                    // Same history update as a list tap: drop a duplicate, trim, insert at the
                    // front, save, hide the list and keyboard, then load cameras.
                    for (ParkInfo info : searchList) {
                        if (info.getParkName().equals(et_search.getText().toString())) {
                            //去掉重复的
                            searchList.remove(info);
                            break;
                        }
                    }

                    if (searchList.size() >= 5) {
                        //保留最新的5条
                        searchList.remove(searchList.size() - 1);
                    }

                    ParkInfo parkInfo = new ParkInfo();
                    parkInfo.setParkId(parkId);
                    parkInfo.setParkName(et_search.getText().toString());
                    searchList.add(0, parkInfo);
                    FileUtil.saveObj(searchList, searchFilename);
                    searchListAdapter.notifyDataSetChanged();
                    inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    search_list.setVisibility(View.GONE);
                    getTreeUrlByParkId(parkInfo.getParkId());
                    return true;
                }
                return false;
            }
        });

        //监听输入搜索
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit reopens the list, including text set from code such as a list tap or
                // the default selection in getParkList.
                search_list.setVisibility(View.VISIBLE);    //文字变化时展示列表
                dataList.clear();
                // Non-empty text lists fuzzy matches from all parks and turns the icon into a
                // clear button; empty text lists the recent searches.
                if (editable.toString().length() > 0) {
                    iv_search.setImageResource(R.mipmap.ic_clear_text);
                    dataList.addAll(FuzzyFinder.fuzzyfinder(editable.toString(), parkListData));
                } else {
                    iv_search.setImageResource(R.mipmap.ic_search_blue);
                    dataList.addAll(searchList);
                }
                searchListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 根据停车场名称获取id
     */
    private String getParkIdByName(String parkName) {
        // Exact, case-sensitive match where the first park with that name wins. Returns an empty
        // string when the park list is not loaded or nothing matches, which callers treat as
        // invalid input.
        if (null != parkListData && parkListData.size() > 0) {
            for (ParkInfo info : parkListData) {
                if (info.getParkName().equals(parkName)) {
                    return info.getParkId();
                }
            }
        }
        return "";
    }

    /**
     * 展示监控列表
     */
    private void showMonitorList(String parkId) {
        // Switches to the monitor view and titles it with the search box text, which every caller
        // path has set to the chosen park name.
        ll_search.setVisibility(View.GONE);
        ll_monitor.setVisibility(View.VISIBLE);
        tv_park_name.setText(et_search.getText().toString());

        if (null != laneList && laneList.size() > 0) {
            for (int i = 0; i < laneList.size(); i++) {
                // Rows are inflated without a parent, so each gets explicit LinearLayout params:
                // 5dp above the first row and 5dp below every row, giving 5dp gaps between rows.
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_monitor_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.topMargin = DisplayUtil.dpToPx(getResources(), 5);
                }
                params.bottomMargin = DisplayUtil.dpToPx(getResources(), 5);
                convertView.setLayoutParams(params);

                final RtspPlayer rtspPlayer = convertView.findViewById(R.id.rtspplayer);
                TextView tv_lane_name = convertView.findViewById(R.id.tv_lane_name);

                tv_lane_name.setText("位置：" + laneList.get(i).getLaneName());
                //没有相机id拼停车场id+车道id+index
                rtspPlayer.setSeriesNo(!TextUtils.isEmpty(laneList.get(i).getCameraSeriesNo()) ? laneList.get(i).getCameraSeriesNo() : parkId + "_" + laneList.get(i).getLaneId() + "_" + i);
                rtspPlayer.setNodeId(laneList.get(i).getNodeId());
                rtspPlayer.setCameraType(laneList.get(i).getCamera_type());
                rtspPlayer.setPlayUrl(laneList.get(i).getLiveUrl());
                rtspPlayer.setCoverPath(laneList.get(i).getCoverPath());
                rtspPlayer.setRemarks("");    //监控下方没有备注
                App.getApp().getSpUtil().setTerminal("3");
                // index is captured per row, so each row's callbacks update their own lane after
                // the loop moves on.
                final int index = i;
                rtspPlayer.setOnControlListener(new RtspPlayer.OnControlListener() {
                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onFullScreen() {
                        // Remembers which player went full screen so onActivityResult for request
                        // 102 can update and restart it; the inline stream is stopped first, and
                        // its url, series number and node id are passed on.
                        curPlayer = rtspPlayer;
                        playerIndex = index;
                        rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                        Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                        intent.putExtra("url", rtspPlayer.getPlayUrl());
                        intent.putExtra("seriesNo", rtspPlayer.getSeriesNo());
                        intent.putExtra("nodeId", rtspPlayer.getNodeId());
                        startActivityForResult(intent, 102);
                    }

                    @Override
                    public void onExitFullScreen() {
                    }

                    @Override
                    public void onUpdateCover(String path) {
                    }

                    @Override
                    public void onRequestUrl(String url) {
                        // Keeps the lane's url in step when the player obtains a new one.
                        laneList.get(index).setLiveUrl(url);
                    }
                });

                ll_monitor_container.addView(convertView);
            }
        } else {
            // With no lanes, any rows are cleared and the remembered player is stopped.
            ll_monitor_container.removeAllViews();
            if (curPlayer != null) {
                curPlayer.stop(RtspPlayer.MODE_SYNC);
            }
        }
    }

    @Override
    public void initData() {
        // searchList, searchListAdapter and dialog are created here and used by the listeners from
        // initAction and by the requests, so this must run before any of them fire.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The history file is keyed by user id, so each account sees only its own recent searches;
        // when getObj returns null the history starts empty.
        searchFilename = "park_search_list_" + App.getApp().getSpUtil().getUserId();
        searchList = (List<ParkInfo>) FileUtil.getObj(searchFilename);
        if (null == searchList) {
            searchList = new ArrayList<>();
        }
        // Seeding with history shows recent searches before anything is typed.
        dataList.addAll(searchList);
        searchListAdapter = new SearchListAdapter(getActivity(), dataList);
        search_list.setAdapter(searchListAdapter);
        // Cover paths keyed by camera series number; findCameras looks up each camera's cover
        // here.
        coverMap = App.getApp().getCoverPath();

        dialog = new CustomDialog(getActivity());
    }

    @Override
    public void getRequest() {
        // Later calls do nothing once the park list has been requested.
        if (!isGetParkList) {
            getParkList();
            isGetParkList = true;
        }
    }

    /**
     * Depth-first walk: a node with children is recursed into as the parent of those children, and
     * a childless node of type 4100 becomes a lane, while other childless nodes are skipped.
     * Series number, stream url, type, cover and node id come from the leaf; lane name, lane id,
     * lane series number and mid come from its parent, so a camera leaf is expected under a lane
     * node. The top call passes a null parent.
     */
    private void findCameras(List<ParkBeanItem> list, ParkBeanItem parent, MonitorPark monitorPark) {
        for (ParkBeanItem item : list) {
            if (null == item.getChildList()) {
                //节点类型 4100:摄像头
                if (item.getNodeType().equals("4100")) {
                    //摄像头
                    MonitorPark.LaneData laneData = new MonitorPark.LaneData();
                    laneData.setCameraSeriesNo(item.getExternalObj().getSeries_no());
                    laneData.setLiveUrl(item.getExternalObj().getRtmp());
                    laneData.setCamera_type(item.getExternalObj().getCamera_type());
                    laneData.setCoverPath(coverMap.get(item.getExternalObj().getSeries_no()));    //设置封面
                    laneData.setSeriesNo(parent.getExternalObj().getSeries_no());
                    laneData.setLaneName(parent.getExternalObj().getLane_name());
                    laneData.setLaneId(parent.getExternalObj().getLane_id());
                    laneData.setMid(parent.getExternalObj().getMid());
                    laneData.setNodeId(item.getNodeId());
                    monitorPark.getLaneData().add(laneData);
                }
            } else {
                findCameras(item.getChildList(), item, monitorPark);
            }
        }
    }


    /**
     * 获取监控地址
     */
    private void getTreeUrlByParkId(String parkId) {
        // The dialog covers the whole request; both callbacks dismiss it.
        if (null != dialog) {
            dialog.show();
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("carParkId", parkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConfig.GET_DEVICE_TREE).upJson(jsonObject.toString());
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    ParkTreeBean treeBean = JSON.parseObject(response.body(), ParkTreeBean.class);
                    // Success needs a message with error code 200 and a non-empty result; anything
                    // else, including an exception caught below, shows the no-camera state.
                    if (treeBean.getMessage() != null && treeBean.getMessage().getErrorCode().equals("200") && treeBean.getResultObj() != null && treeBean.getResultObj().size() > 0) {
                        List<ParkBeanItem> list = treeBean.getResultObj();
                        MonitorPark monitorPark = new MonitorPark();
                        List<MonitorPark.LaneData> laneData = new ArrayList<>();
                        // Park id and name come from the first root node; the empty laneData list
                        // is attached before findCameras fills it through getLaneData.
                        monitorPark.setParkId(treeBean.getResultObj().get(0).getExternalObj().getCar_park_id());
                        monitorPark.setParkName(treeBean.getResultObj().get(0).getExternalObj().getCar_park_name());
                        monitorPark.setLaneData(laneData);
                        findCameras(list, null, monitorPark);
                        if (null != monitorPark.getLaneData() && monitorPark.getLaneData().size() > 0) {
                            // Found lanes replace the old list, and the rows are built from it
                            // with the park id as the fallback prefix for series numbers.
                            laneList.clear();
                            laneList.addAll(monitorPark.getLaneData());
                            showMonitorList(monitorPark.getParkId());
                        } else {
                            showNoCamera();
                        }
                    } else {
                        showNoCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoCamera();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showNoCamera();
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 停车场没有绑定摄像头
     */
    private void showNoCamera() {
        // Used for an empty tree, a tree without cameras, a failed request or an exception while
        // parsing; it keeps the monitor view titled with the park name but clears lanes and stops
        // the remembered player.
        ll_empty.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
        ll_monitor.setVisibility(View.VISIBLE);
        tv_park_name.setText(et_search.getText().toString());
        laneList.clear();
        if (curPlayer != null) {
            curPlayer.stop(RtspPlayer.MODE_SYNC);
        }
        iv_empty.setImageResource(R.mipmap.ic_no_camera);
        tv_empty.setText("此停车场没有绑定全景摄像头");
    }


    /**
     * 查询停车场
     */
    private void getParkList() {
        // Shown for the request and dismissed in both callbacks.
        if (null != dialog) {
            dialog.show();
        }
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConfig.GET_PARK_LIST);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    ParkListBean parkListBean = JSON.parseObject(response.body(), ParkListBean.class);
                    // An error code other than 200, or a parse exception, only hides the empty
                    // view; the search area stays as it was.
                    if (parkListBean.getMessage().getErrorCode().equals("200")) {
                        if (null != parkListBean.getResultObj() && parkListBean.getResultObj().size() > 0) {
                            List<ParkListBean.ResultObjBean> parkList = parkListBean.getResultObj();
                            // parkListData is rebuilt from the response, and it is what
                            // FuzzyFinder and getParkIdByName search.
                            parkListData = new ArrayList<>();
                            for (ParkListBean.ResultObjBean item : parkList) {
                                ParkInfo parkInfo = new ParkInfo();
                                parkInfo.setParkId(item.getParkId());
                                parkInfo.setParkName(item.getParkName());
                                parkListData.add(parkInfo);
                            }
                            ll_empty.setVisibility(View.GONE);

                            //默认选中最近搜索的或第一个停车场
                            String parkId = "";
                            // Default selection: the newest recent search, else the first park.
                            // Setting the text also runs afterTextChanged, which fills the list
                            // with fuzzy matches for that name.
                            if (null != searchList && searchList.size() > 0) {
                                et_search.setText(searchList.get(0).getParkName());
                                parkId = searchList.get(0).getParkId();
                            } else {
                                et_search.setText(parkListData.get(0).getParkName());
                                parkId = parkListData.get(0).getParkId();
                            }

                            // An empty id stops here, leaving the name in the box without loading
                            // cameras.
                            if (TextUtils.isEmpty(parkId)) {
                                return;
                            }
                            inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                            getTreeUrlByParkId(parkId);
                        } else {
                            // A successful response with no parks shows the no-authorized-park
                            // message and hides the search area.
                            ll_empty.setVisibility(View.VISIBLE);
                            iv_empty.setImageResource(R.mipmap.ic_no_auth_park);
                            tv_empty.setText("您没有授权的停车场");
                            ll_search.setVisibility(View.GONE);
                        }
                    } else {
                        ll_empty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ll_empty.setVisibility(View.GONE);
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with data for request 102, started by onFullScreen, is handled,
        // and only while curPlayer is still set.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                boolean stop = data.getBooleanExtra("stop", false);
                if (curPlayer != null) {
                    // A non-empty liveUrl from full screen replaces the url on both the player and
                    // its lane, keeping laneList and the player in step.
                    if (data.hasExtra("liveUrl")) {
                        String url = data.getStringExtra("liveUrl");
                        if (!TextUtils.isEmpty(url)) {
                            curPlayer.setPlayUrl(url);
                            laneList.get(playerIndex).setLiveUrl(url);
                        }
                    }
                    // The cover is refreshed whether or not playback resumes.
                    curPlayer.updateCoverPath();
                    // stop true leaves the player stopped; otherwise it restarts after 500 ms
                    // through a Handler on the current thread's looper, and curPlayer is cleared
                    // after that attempt.
                    if (!stop) {
                        //延迟500毫秒播放
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Back to search or leaving the page meanwhile dropped the player.
                                if (curPlayer != null) {
                                    curPlayer.start();
                                }
                                curPlayer = null;
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player remembered for full screen and cancels a dialog still showing, so
        // neither outlives the fragment.
        if (null != curPlayer) {
            curPlayer.dispose();
        }
        curPlayer = null;
        if (null != dialog && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
