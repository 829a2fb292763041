package com.milevia.callcenter.interfaces;

/**
 * @描述: 上传回调
 */
public interface UploadCallback {

    /**
     * 上传完成
     * @param success           是否上传成功
     * @param objUrl            上传成功后的obj地址
     */
    void onUploadComplete(boolean success, String objUrl);

}
