package com.milevia.callcenter.interfaces;

/**
 * Native actions for the JS page, keyed by jumpKey or fKey strings. SimpleNativeAPI implements
 * them all as no-ops, so a subclass of it overrides only what it handles.
 */
public abstract class NativeAPI {

    /**
     * 调用系统相机
     * @param jumpKey           接口请求关键词
     */
    public abstract void captureOrVideo(String jumpKey);

    /**
     * 显示文件详情
     * @param fKey          文件关键词
     */
    public abstract void showFileDetail(String fKey);

    /**
     * 删除文件
     * @param fKey          文件关键词
     */
    public abstract void deleteFile(String fKey);

    /**
     * 开始录音
     * @param jumpKey           接口请求关键词
     */
    public abstract void startRecord(String jumpKey);

    /**
     * 停止录音
     * @param key			接口请求关键词
     */
    public abstract void stopRecord(String key);

    /**
     * 绑定文件
     * @param jumpKey       工单号
     */
    public abstract void bindJobFiles(String jumpKey);

    /**
     * 结束JS页面
     * @param jumpKey       工单号
     * @param key           页面标识
     */
    public abstract void endJob(String jumpKey, String key);

}
