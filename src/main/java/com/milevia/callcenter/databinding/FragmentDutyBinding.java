/*
 * Holds typed references to the child views of the fragment_duty layout, so a fragment reaches
 * each one through a final field instead of repeated lookups. Either inflate overload inflates the
 * layout and hands the new tree to bind, or a caller passes an already inflated tree straight to
 * bind. bind resolves every child by id and calls the private constructor only after all of them
 * are found, so a returned binding has no null field. The root must be a FrameLayout, and it also
 * serves as flRoot.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.DragViewGroup;

import org.webrtc.SurfaceViewRenderer;

/**
 * 值班界面
 */
public final class FragmentDutyBinding implements ViewBinding {
  /**
   * 根布局
   */
  @NonNull private final FrameLayout rootView;

  /**
   * 可以拖动的ViewGroup
   */
  @NonNull public final DragViewGroup draggroup;

  /**
   * 内容容器
   */
  @NonNull public final FrameLayout flContent;

  /**
   * 根容器
   */
  @NonNull public final FrameLayout flRoot;

  @NonNull public final ImageView ivAudio;

  @NonNull public final ImageView ivAudioMy;

  /**
   * 关闭按钮
   */
  @NonNull public final ImageView ivClose1;

  /**
   * 关闭按钮
   */
  @NonNull public final ImageView ivClose2;

  @NonNull public final ImageView ivFloat;

  /**
   * 全屏按钮
   */
  @NonNull public final ImageView ivFull;

  /**
   * 视频播放器
   */
  @NonNull public final PlayerView nodeplayerview;

  /**
   * Typed as XRecyclerView here, while FragmentIndexBinding binds the same R.id.recyclerView
   * constant as a plain RecyclerView; each layout decides which class sits under that id.
   */
  @NonNull public final XRecyclerView recyclerView;

  /**
   * 远程视频
   */
  @NonNull public final SurfaceViewRenderer remoteView;

  /**
   * 播放器容器
   */
  @NonNull public final RelativeLayout rlPlayerContainer;

  @NonNull public final TextView tvParkname;

  @NonNull public final TextView tvTitle;

  private FragmentDutyBinding(@NonNull FrameLayout rootView, @NonNull DragViewGroup draggroup,
      @NonNull FrameLayout flContent, @NonNull FrameLayout flRoot, @NonNull ImageView ivAudio,
      @NonNull ImageView ivAudioMy, @NonNull ImageView ivClose1, @NonNull ImageView ivClose2,
      @NonNull ImageView ivFloat, @NonNull ImageView ivFull, @NonNull PlayerView nodeplayerview,
      @NonNull XRecyclerView recyclerView, @NonNull SurfaceViewRenderer remoteView,
      @NonNull RelativeLayout rlPlayerContainer, @NonNull TextView tvParkname,
      @NonNull TextView tvTitle) {
    // bind passes the same object for rootView and flRoot, so getRoot() and flRoot always refer to
    // one view.
    this.rootView = rootView;
    this.draggroup = draggroup;
    this.flContent = flContent;
    this.flRoot = flRoot;
    this.ivAudio = ivAudio;
    this.ivAudioMy = ivAudioMy;
    this.ivClose1 = ivClose1;
    this.ivClose2 = ivClose2;
    this.ivFloat = ivFloat;
    this.ivFull = ivFull;
    this.nodeplayerview = nodeplayerview;
    this.recyclerView = recyclerView;
    this.remoteView = remoteView;
    this.rlPlayerContainer = rlPlayerContainer;
    this.tvParkname = tvParkname;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDutyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's LayoutParams against, and the
    // view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDutyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives the root LayoutParams of the
    // parent's type without adding it. Attaching is done by hand below, so bind always receives
    // the layout's own root.
    View root = inflater.inflate(R.layout.fragment_duty, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout or the casts below throw ClassCastException. The lookups search
   * its descendants, not the root itself.
   */
  @NonNull
  public static FragmentDutyBinding bind(@NonNull View rootView) {
    // Look up each required child view; break out on the first missing one.
    int id;
    // Every success path returns inside this labeled block, so leaving it means a break, and id
    // then holds the one view id that was not found.
    missingId: {
      id = R.id.draggroup;
      // findChildViewById is generic, so if the view under this id is of another class, the
      // assignment throws ClassCastException instead of reaching the missing-view message.
      DragViewGroup draggroup = ViewBindings.findChildViewById(rootView, id);
      if (draggroup == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      // flRoot is the root itself rather than a child, so it is taken by cast with no lookup and
      // can never be reported missing.
      FrameLayout flRoot = (FrameLayout) rootView;

      id = R.id.iv_audio;
      ImageView ivAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivAudio == null) {
        break missingId;
      }

      id = R.id.iv_audio_my;
      ImageView ivAudioMy = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioMy == null) {
        break missingId;
      }

      id = R.id.iv_close1;
      ImageView ivClose1 = ViewBindings.findChildViewById(rootView, id);
      if (ivClose1 == null) {
        break missingId;
      }

      id = R.id.iv_close2;
      ImageView ivClose2 = ViewBindings.findChildViewById(rootView, id);
      if (ivClose2 == null) {
        break missingId;
      }

      id = R.id.iv_float;
      ImageView ivFloat = ViewBindings.findChildViewById(rootView, id);
      if (ivFloat == null) {
        break missingId;
      }

      id = R.id.iv_full;
      ImageView ivFull = ViewBindings.findChildViewById(rootView, id);
      if (ivFull == null) {
        break missingId;
      }

      id = R.id.nodeplayerview;
      PlayerView nodeplayerview = ViewBindings.findChildViewById(rootView, id);
      if (nodeplayerview == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      XRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.remote_view;
      SurfaceViewRenderer remoteView = ViewBindings.findChildViewById(rootView, id);
      if (remoteView == null) {
        break missingId;
      }

      id = R.id.rl_player_container;
      RelativeLayout rlPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlPlayerContainer == null) {
        break missingId;
      }

      id = R.id.tv_parkname;
      TextView tvParkname = ViewBindings.findChildViewById(rootView, id);
      if (tvParkname == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentDutyBinding((FrameLayout) rootView, draggroup, flContent, flRoot, ivAudio,
          ivAudioMy, ivClose1, ivClose2, ivFloat, ivFull, nodeplayerview, recyclerView, remoteView,
          rlPlayerContainer, tvParkname, tvTitle);
    }
    // Example: if iv_float is absent, the first seven lookups succeed, the break leaves id equal
    // to R.id.iv_float, and getResourceName turns it into a full name of the form
    // package:id/iv_float for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
