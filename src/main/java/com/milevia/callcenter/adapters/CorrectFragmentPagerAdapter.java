/*
 * Supplies a ViewPager with fragments held in a SparseArray, in the array's ascending key order,
 * with optional titles read by the same index. getItemId returns the key rather than the index, so
 * FragmentPagerAdapter tags each fragment by its key.
 */
package com.milevia.callcenter.adapters;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.milevia.callcenter.fragment.IndexFragment;

import java.util.List;

public class CorrectFragmentPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragmentSparseArray;
    private List<String> titles;//页面标题

    public CorrectFragmentPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragmentSparseArray, List<String> titles) {
        super(fm);
        this.fragmentSparseArray = fragmentSparseArray;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentSparseArray.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the key ties a fragment's identity to its key, even when entries before it are
        // added or removed.
        return fragmentSparseArray.keyAt(position);
    }

    @Override
    public int getCount() {
        return fragmentSparseArray.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // On notifyDataSetChanged only IndexFragment keeps its place; every other page is reported
        // gone, so it is removed and added again.
        if (object instanceof IndexFragment) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, the superclass default title is used. With titles, the list needs at
        // least getCount() entries or get throws.
        return titles != null ? titles.get(position) : super.getPageTitle(position);
    }

}
