/*
 * Base class for fragments that build their screen from one layout resource and three setup hooks
 * run in a fixed order. onCreateView inflates the layout from getLayoutId into contentView and
 * then calls initView, initAction and initData, so views found in initView are already set when
 * the later hooks run. The hidden flag is saved with the instance state and reapplied in onCreate
 * through a hide or show transaction. The class also owns one reusable permission tips dialog,
 * which is cancelled when the view is destroyed.
 */
package com.milevia.callcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.milevia.callcenter.widgets.PermissionTipsDialog;

public abstract class BaseFragment extends Fragment {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected View  contentView;
    private PermissionTipsDialog permissionTipsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, and the saved flag restores
        // whether it was hidden. A missing key reads as false, so the fragment is then shown.
        if (null != savedInstanceState) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commitAllowingStateLoss();
        }
    }

    public abstract int getLayoutId();
    public abstract void getRequest();
    public abstract void initView();
    public abstract void initAction();
    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is not added, nothing is inflated or initialised, and the earlier
        // contentView is returned; on first creation that is null.
        if (isAdded()) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            initView();
            initAction();
            initData();
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    public void showPermissionTipsDialog(String title, String content, PermissionTipsDialog.OnConfirmCallback confirmCallback){
        // The dialog is created once and reused. Each call replaces the confirm callback, the
        // texts and the fixed cancel and confirm labels.
        if (null == permissionTipsDialog) {
            permissionTipsDialog = new PermissionTipsDialog(requireContext());
        }
        permissionTipsDialog.setConfirmCallback(confirmCallback);
        permissionTipsDialog.show();
        permissionTipsDialog.setTitle(title);
        permissionTipsDialog.setContent(content);
        permissionTipsDialog.setCancelText("拒绝");
        permissionTipsDialog.setConfirmText("允许");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog field is kept after cancelling, so a later call reuses the same instance.
        if (null != permissionTipsDialog) {
            permissionTipsDialog.cancel();
        }
    }
}
