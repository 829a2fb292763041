/*
 * Shows a tabbed pager whose page 0 is always the remote-assistance page, with an in-park
 * plate-correction page at position 1 only when the server lists parks set up for second
 * correction that also appear in the park list. Loading runs in a fixed order: initData shows a
 * dialog and asks for the configured park ids, and only then is the park list fetched, because
 * matching needs those ids first. fragmentList and mTitle are shared by both network callbacks and
 * the pager adapter, so each change to them is followed by notifyDataSetChanged. The refresh
 * button and onNetChange rerun the chain on page 0 or hand refresh to the correction page on page
 * 1. The inflate callbacks let child fragments that report themselves replace the held references.
 */
package com.milevia.callcenter.fragment;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.CorrectFragmentPagerAdapter;
import com.milevia.callcenter.beans.ParkListBean;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnInflaterCallback;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.widgets.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnattendedOperationFragment extends BaseFragment implements OnInflaterCallback {

    private static final String TAG = UnattendedOperationFragment.class.getSimpleName();
    private TabLayout mTablayout;
    private ViewPager viewPager;
    /**
     * Tab titles in page order, so entry i names the page stored under key i in fragmentList; the
     * two must be added and removed together.
     */
    private List<String> mTitle;
    /**
     * Pages keyed by position: 0 holds the remote-assistance page and 1 holds the correction page
     * only while at least one configured park matches.
     */
    private SparseArray<Fragment> fragmentList;
    private CorrectFragmentPagerAdapter pagerAdapter;
    private ImageView imgMine, imgRefresh, imgBack;
    private ConstraintLayout toolbar;
    public IndexFragment remoteAssistanceFragment;  //远程协助界面
    private InParkCorrectFragment correctPlateFragment;  //场内纠牌界面
    private ParkListBean parkListBean;

    /**
     * Null until a query answers with count above 0, and set back to null when count is 0;
     * getParkList treats null as "no park matches".
     */
    private List<String> carparkIds;  //配置二次纠错的车场列表id

    /**
     * Last selected page, changed only by onPageSelected, so it stays 0 until the first page
     * change; onRefreshPressed uses it to choose what to reload.
     */
    private int mPosition;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_unattended_operation;
    }

    @Override
    public void initView() {
        // These flags go on the host activity's window, so they hold for the whole activity while
        // it is shown, not just for this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

        imgBack = contentView.findViewById(R.id.img_back);
        imgBack.setVisibility(View.GONE);
        imgMine = contentView.findViewById(R.id.img_mine);
        toolbar = contentView.findViewById(R.id.toolbar);

        // The toolbar grows by the status bar height and pads its top by the same amount, so its
        // icons sit below the status bar; for example a 56 px toolbar with a 24 px status bar
        // becomes 80 px tall with 24 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            //android15 沉浸式状态栏改造
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height += AppContants.statusBarHeight;
            toolbar.setLayoutParams(layoutParams);
            toolbar.setPadding(0, AppContants.statusBarHeight, 0, 0);
        }

        //新菜单入口
        if (App.getApp().getSpUtil().hasNewSaasMenu()) {
            imgMine.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.status_bar_blue));
        }

        imgRefresh = contentView.findViewById(R.id.img_refresh);
        mTablayout = contentView.findViewById(R.id.mTabLayout);
        viewPager = contentView.findViewById(R.id.unattended_operation_viewpager);
    }

    @Override
    public void initAction() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                // Page 1 exists only after getParkList added it; each time it is selected the
                // correction page reloads its own data.
                if (position == 1 && correctPlateFragment != null) {
                    correctPlateFragment.getRequest();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshPressed();
            }
        });

        imgMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MineActivity.class));
            }
        });
    }

    @Override
    public void getRequest() {
    }

    /**
     * Created in initData, shown while the second-correction query runs and cancelled in both its
     * success and error callbacks.
     */
    private CustomDialog dialog;

    @Override
    public void initData() {
        // The dialog must exist before getTwiceCorrectList below, which shows it.
        dialog = new CustomDialog(getActivity());
        mTitle = new ArrayList<>();
        fragmentList = new SparseArray<>();
        mTitle.add("远程协助");
        remoteAssistanceFragment = new IndexFragment();
        // Only page 0 exists at start; page 1 is added later by getParkList when a park matches.
        fragmentList.put(0, remoteAssistanceFragment);

        // Later code changes fragmentList and mTitle and then calls notifyDataSetChanged on this
        // adapter instead of building a new one.
        pagerAdapter = new CorrectFragmentPagerAdapter(getChildFragmentManager(), fragmentList, mTitle);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Tabs are built from the adapter's pages, so a tab appears or disappears whenever page 1
        // is added or removed.
        mTablayout.setupWithViewPager(viewPager);

        //先查询配置了二次纠牌的车场
        getTwiceCorrectList();
    }

    /**
     * Fetches the park list, gives it to the remote-assistance page, then keeps the ids of parks
     * also found in carparkIds to decide whether page 1 exists. The matched ids are joined with
     * commas in park-list order: parks A, B, C with configured ids B, C, D give "B,C". Only
     * errorCode "200" is acted on; another code, or a null or empty result list, leaves the tabs
     * as they were. Any exception is printed and ignored.
     */
    private void getParkList() {
        try {
            //获取车场配置列表
            OkGo.<String>post(UrlConfig.GET_PARK_LIST)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.debug(TAG, "获取车场列表-->>" + response.body());
                            try {

                                parkListBean = JSON.parseObject(response.body(), ParkListBean.class);
                                if (parkListBean.getMessage().getErrorCode().equals("200")) {
                                    if (remoteAssistanceFragment != null) {
                                        remoteAssistanceFragment.setParkListBean(parkListBean);
                                    }

                                    if (parkListBean.getResultObj() != null && parkListBean.getResultObj().size() > 0) {
                                        List<String> matchedIds = new ArrayList<>();
                                        for (ParkListBean.ResultObjBean bean : parkListBean.getResultObj()) {
                                            // carparkIds is null if the second-correction query
                                            // never succeeded or found none, so no park matches
                                            // and tab 1 is not added.
                                            if (carparkIds != null && carparkIds.contains(bean.getParkId())) {
                                                matchedIds.add(bean.getParkId());
                                            }
                                        }
                                        if (matchedIds.size() > 0) {
                                            // Comma join without a trailing comma: for ids B and C
                                            // the loop appends "B", ",", then "C".
                                            StringBuffer ids = new StringBuffer();
                                            for (int i = 0; i < matchedIds.size(); i++) {
                                                ids.append(matchedIds.get(i));
                                                if (i < matchedIds.size() - 1) {
                                                    ids.append(",");
                                                }
                                            }

                                            // The first match creates the page and passes the ids
                                            // as the "carpark_ids" argument; later matches pass
                                            // the new ids to the same page through setCarpark_ids
                                            // instead of creating another.
                                            if (correctPlateFragment == null) {
                                                correctPlateFragment = new InParkCorrectFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("carpark_ids", ids.toString());
                                                correctPlateFragment.setArguments(bundle);
                                            } else {
                                                correctPlateFragment.setCarpark_ids(ids.toString());
                                            }

                                            // The contains check stops repeated refreshes from
                                            // adding the title twice, while put on key 1 simply
                                            // replaces the page.
                                            if (!mTitle.contains("场内纠牌")) {
                                                mTitle.add("场内纠牌");
                                            }
                                            fragmentList.put(1, correctPlateFragment);

                                            pagerAdapter.notifyDataSetChanged();
                                        } else {
                                            // Removing only when a page exists; the
                                            // correctPlateFragment reference is kept, so a later
                                            // match reuses that instance.
                                            if (correctPlateFragment != null) {
                                                fragmentList.remove(1);
                                                mTitle.remove("场内纠牌");
                                                pagerAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the filter {"field_name":"is_recognition_twice","field_value":"1"} and fills
     * carparkIds from data.carpark_ids when data.count is above 0; with count 0 it clears the ids
     * and drops page 1. Each path then calls getParkList, except an answer without a data object,
     * which ends the chain here and leaves carparkIds and the tabs unchanged.
     */
    private void getTwiceCorrectList() {
        JSONObject object = new JSONObject();
        try {
            object.put("field_name", "is_recognition_twice");
            object.put("field_value", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialog != null) {
            dialog.show();
        }
        OkGo.<String>post(UrlConfig.BOL_SECOND_CORRECT)
                .upJson(object)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.debug(TAG, "查询配置二次纠牌的车场 -->>" + response.body());
                        try {
                            // The dialog is cancelled before parsing, so it closes even when the
                            // parsing below throws.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            JSONObject object = new JSONObject(response.body());
                            JSONObject dataJson = object.optJSONObject("data");
                            if (dataJson != null) {
                                int count = dataJson.optInt("count", 0);
                                JSONArray carpark_ids = dataJson.optJSONArray("carpark_ids");
                                if (count > 0) {
                                    if (carparkIds == null) {
                                        carparkIds = new ArrayList<>();
                                    } else {
                                        carparkIds.clear();
                                    }

                                    // Ids are stored as strings through toString, so a JSON number
                                    // 12 becomes "12"; getParkList compares them with the park ids
                                    // using contains.
                                    for (int i = 0; i < carpark_ids.length(); i++) {
                                        carparkIds.add(carpark_ids.get(i).toString());
                                    }
                                } else {
                                    // No park is configured any more: the ids of an earlier answer
                                    // must not bring tab 1 back in getParkList.
                                    carparkIds = null;
                                    if (correctPlateFragment != null) {
                                        fragmentList.remove(1);
                                        mTitle.remove("场内纠牌");
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }

                                // The park list is fetched only after carparkIds holds this
                                // answer, so matching uses the current configuration.
                                getParkList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure still loads the park list, so the remote-assistance
                            // page gets its data.
                            getParkList();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On a network error the park list is still loaded, matched against the
                        // ids kept from the previous answer, or against none if there was no
                        // earlier answer.
                        getParkList();
                    }
                });
    }

    /**
     * 刷新界面
     */
    public void onNetChange() {
        // A network change is handled like a tap on refresh, so what reloads depends on the
        // current page.
        onRefreshPressed();
    }

    public void setViewPagerItem() {
        viewPager.setCurrentItem(0);
    }

    public int getViewpagerPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * 根据不同的位置刷新不同的fragment
     */
    private void onRefreshPressed() {
        // Page 0 reruns the whole query chain, page 1 only refreshes the correction page, and any
        // other value does nothing.
        switch (mPosition) {
            case 0:  //远程协助
                getTwiceCorrectList();
                break;
            case 1:  //场内纠牌
                if (correctPlateFragment != null) {
                    correctPlateFragment.onRefresh();
                }
                break;
        }
    }

    @Override
    public void onIndexFragmentInflate(Fragment fragment) {
        try {
            if (remoteAssistanceFragment != fragment) {
                remoteAssistanceFragment = (IndexFragment) fragment;
                fragmentList.put(0, remoteAssistanceFragment);
                pagerAdapter.notifyDataSetChanged();
            }

            if (parkListBean != null && parkListBean.getResultObj() != null) {
                remoteAssistanceFragment.setParkListBean(parkListBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInParkCorrectFragmentInflate(Fragment fragment) {
        try {
            if (correctPlateFragment != fragment && fragment != null) {
                correctPlateFragment = (InParkCorrectFragment) fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
