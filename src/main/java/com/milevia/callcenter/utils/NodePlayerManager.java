/*
 * Keeps two ExoPlayer instances and hands them out in turn, so a new stream can start on one
 * player while the other is stopped. The single instance is created on the first
 * getNodePlayerManager call and builds both players from App.getApp(). getNodePlayer takes the
 * player at the head of nodePlayers and reverses the list, so the next call gets the other one. A
 * busy player is stopped first, and the callback is delayed through the player's application
 * looper. release frees both players and clears the static instance, so the next
 * getNodePlayerManager call builds a fresh pair.
 */
package com.milevia.callcenter.utils;

import android.os.Handler;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.milevia.callcenter.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** * 监控端播放管理类
 * 两个播放器切换播放流，实现流的切换
 */
public class NodePlayerManager {

    private Player nodePlayer1;//播放器1
    private Player nodePlayer2;//播放器2
    /**
     * The head of this list is the player the next getNodePlayer call returns. Reversing the
     * two-element list swaps which player that is.
     */
    private List<Player> nodePlayers=new ArrayList<>();
    private static NodePlayerManager playerManager;

    public static NodePlayerManager getNodePlayerManager() {
        if (playerManager == null) {
            playerManager = new NodePlayerManager();
        }
        return playerManager;
    }

    private NodePlayerManager(){
        init();
    }

    private void init(){
        nodePlayer1 = new ExoPlayer.Builder(App.getApp()).build();
        nodePlayer2 = new ExoPlayer.Builder(App.getApp()).build();
        nodePlayers.add(nodePlayer1);
        nodePlayers.add(nodePlayer2);
    }



    /**
     * 获取播放器 是播放器1或者播放器2
     * 如果取到的播放器正在播放或缓冲，则先停止它，等待其停止后再回调
     */
    public void getNodePlayer(final OnGetNodePalyerCallback callback){
        // Any exception is only printed, and the callback is then never called. After release the
        // list is empty, so get(0) throws and ends up here.
        try {
            //获取第一个player对象
            Player mPlayer=nodePlayers.get(0);

            //如果当前播放器正在播放或者正在缓冲，那么需要先停止播放
            if (mPlayer.isPlaying()||mPlayer.isLoading()){
                saveBitmap(mPlayer);
                //关闭播放流
                mPlayer.stop();
                //手动调换一下顺序，下次获取的是另一个播放器
                Collections.reverse(nodePlayers);
                // StopThread is posted as a Runnable, so its run executes on the player's
                // application looper thread rather than starting a new thread.
                new Handler(mPlayer.getApplicationLooper()).post(new StopThread(mPlayer,callback));
            }else {
                //手动调换一下顺序，下次获取的是另一个播放器
                Collections.reverse(nodePlayers);
                if (callback!=null){
                    callback.onGetNodePlayer(mPlayer);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 保存当前播放的流最后一帧的图像（当前为空实现）
     */
    private synchronized void saveBitmap(Player player){
    }

    /**
     * 在播放器所在线程等待直至播放器停止播放，然后回调（播放器只能在该线程访问）
     *
     */
    class StopThread extends Thread {
        private Player nodePlayer;
        private OnGetNodePalyerCallback getNodePalyerCallback;

        public StopThread(Player nodePlayer, OnGetNodePalyerCallback getNodePalyerCallback) {
            this.nodePlayer = nodePlayer;
            this.getNodePalyerCallback = getNodePalyerCallback;
        }

        @Override
        public void run() {
            // Polls isPlaying every 20 ms and calls back once it is false. Unlike getNodePlayer,
            // it does not wait on isLoading.
            while (nodePlayer!=null&&nodePlayer.isPlaying()){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (getNodePalyerCallback!=null){
                getNodePalyerCallback.onGetNodePlayer(nodePlayer);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay(){
        // Stops both players but keeps them, so getNodePlayer can still hand them out afterwards.
        if (nodePlayer1!=null){
            if (nodePlayer1.isPlaying()){
                saveBitmap(nodePlayer1);
            }
            nodePlayer1.stop();
        }
        if (nodePlayer2!=null){
            if (nodePlayer2.isPlaying()){
                saveBitmap(nodePlayer2);
            }
            nodePlayer2.stop();
        }
    }

    /**
     * 释放播放器
     */
    public void release(){
        if (nodePlayer1!=null){
            if (nodePlayer1.isPlaying()){
                saveBitmap(nodePlayer1);
            }
            nodePlayer1.stop();
            nodePlayer1.release();
            nodePlayer1 = null;
        }
        if (nodePlayer2!=null){
            if (nodePlayer2.isPlaying()){
                saveBitmap(nodePlayer2);
            }
            nodePlayer2.stop();
            nodePlayer2.release();
            nodePlayer2 = null;
        }

        nodePlayers.clear();
        playerManager = null;
    }

    /**
     * 获取播放器回调
     */
    public interface OnGetNodePalyerCallback {
        /**
         * 获取播放器回调
         * @param player 可用的播放器
         */
        void onGetNodePlayer(Player player);
    }
}
