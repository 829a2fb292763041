/*
 * Shows a swipeable pager with one CorrectFragment per TwiceCorrectBean.DataBean taken from the
 * "dataList" intent extra, opening at the "position" extra. When a fragment reports that it is
 * done through onCorrectComplete, the current page index is broadcast within the app's package,
 * that page is removed, and the activity closes once no pages remain. The title is the car park
 * name of the starting item.
 */
package com.milevia.callcenter.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.CorrectFragmentPagerAdapter;
import com.milevia.callcenter.beans.TwiceCorrectBean;
import com.milevia.callcenter.fragment.CorrectFragment;
import com.milevia.callcenter.interfaces.OnCompleteCallback;

import java.util.ArrayList;

public class InParkActivity extends BaseActivity implements OnCompleteCallback {
    private TextView tv_title;
    private ViewPager correct_viewpager;
    private SparseArray<Fragment> fragmentList;
    private CorrectFragmentPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        // Tints the status bar with the same colour that initView gives the toolbar.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        return R.layout.activity_inpark_correct;
    }

    @Override
    public void initView() {
        correct_viewpager = findViewById(R.id.correct_viewpager);
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.WHITE);
        setToolbarStyle(0, R.mipmap.ic_back_white, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ArrayList<TwiceCorrectBean.DataBean> dataList = null;
        if (getIntent().hasExtra("dataList")) {
            // When the extra is missing, finish() is called but execution continues; dataList
            // stays null, so the else branch below calls finish again.
            dataList = getIntent().getParcelableArrayListExtra("dataList");
        } else {
            finish();
        }
        int position = 0;
        if (getIntent().hasExtra("position")) {
            // Defaults to 0 and must be a valid index into dataList, because it is read with get()
            // for the title.
            position = getIntent().getIntExtra("position", 0);
        }
        if (dataList != null && dataList.size() > 0) {
            tv_title.setText(TextUtils.isEmpty(dataList.get(position).getCar_park_name()) ? "场内纠牌": dataList.get(position).getCar_park_name());
            fragmentList = new SparseArray<>();
            // Pages are keyed 0 to n-1, and each fragment receives its own bean under "databean".
            for (int i = 0; i < dataList.size(); i++) {
                CorrectFragment fragment = new CorrectFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("databean", dataList.get(i));
                fragment.setArguments(bundle);
                fragmentList.put(i, fragment);
            }
            pagerAdapter = new CorrectFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, null);
            correct_viewpager.setAdapter(pagerAdapter);
            correct_viewpager.setCurrentItem(position);
        } else {
            finish();
        }
    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void getRequest() {

    }

    @Override
    public void initAction() {

    }

    @Override
    public void onCorrectComplete() {
        // The index is taken before removal, so receivers get the page's position among the pages
        // still shown. For example, completing the second of three pages sends index 1 and leaves
        // two pages.
        int pos = correct_viewpager.getCurrentItem();
        Intent intent = new Intent();
        intent.setAction("com.milevia.callcenter.action.second_correct");
        intent.putExtra("index", pos);
        // Limits delivery to receivers inside the com.milevia.callcenter package.
        intent.setPackage("com.milevia.callcenter");
        sendBroadcast(intent);
        // Removes the entry at the current page index. The activity closes when no entries
        // remain.
        fragmentList.removeAt(pos);
        pagerAdapter.notifyDataSetChanged();
        if (fragmentList.size() == 0) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
