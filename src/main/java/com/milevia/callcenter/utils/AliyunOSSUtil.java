/*
 * Uploads local files to an OSS bucket and hands back time-limited signed URLs for them. A lazily
 * created singleton holds one OSS client: init builds it on first use from the credentials,
 * endpoint and client settings in AppContants. It does nothing once the client exists or while the
 * access key secret is empty. uploadFile and getFileUrl each call init first and report a failure
 * result when no client could be built. Both build the object key from the same prefix joined with
 * "/" to the file name, so a name passed to either method resolves to the same object.
 */
package com.milevia.callcenter.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.milevia.callcenter.App;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.interfaces.UploadCallback;

public class AliyunOSSUtil {

    private static AliyunOSSUtil instance;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static AliyunOSSUtil getInstance() {
        if (instance == null) {
            synchronized (AliyunOSSUtil.class) {
                if (instance == null) {
                    instance = new AliyunOSSUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until init succeeds, and every public method tests it after calling init to
     * decide whether the service can be reached.
     */
    private OSS oss;

    private AliyunOSSUtil() {
    }

    /**
     * Returning early when the client exists lets each upload call this freely and reuse one
     * client; with an empty secret oss stays null and callers report failure.
     */
    public void init() {
        if (oss != null) {
            return;
        }
        //判断密钥是否为空
        if (TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYSECRET)) {
            return;
        }

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(AppContants.ALIYUN_ACCESSKEYID, AppContants.ALIYUN_ACCESSKEYSECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(5 * 3000); // 连接超时，15秒
        conf.setSocketTimeout(5 * 3000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        oss = new OSSClient(App.getApp(), AppContants.ALIYUN_ENDPOINT, credentialProvider, conf);
    }


    /**
     * Being synchronized keeps concurrent callers from racing through init, but the upload itself
     * is asynchronous, so this returns before the result is known. Each outcome path (no client,
     * success, signing error, request failure) calls onUploadComplete once, with true and a URL
     * only on success.
     */
    public synchronized void uploadFile(final String filePath, final String fileName, final UploadCallback uploadCallback) {
        init();
        if (oss == null) {
            if (uploadCallback != null) {
                uploadCallback.onUploadComplete(false, null);
            }
            return;
        }
        // The key is the configured prefix, "/", then fileName, so prefix "rec" and name "a.mp3"
        // give "rec/a.mp3"; filePath is only the local source.
        PutObjectRequest put = new PutObjectRequest(AppContants.ALIYUN_BUCKETNAME, AppContants.ALIYUN_OBJKEY + "/" + fileName, filePath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                try {
                    // 30 * 60 signs the link for 1800 seconds, so it expires half an hour after
                    // upload. A signing error is reported as a failure even though the object was
                    // already stored.
                    String url = oss.presignConstrainedObjectURL(AppContants.ALIYUN_BUCKETNAME, AppContants.ALIYUN_OBJKEY + "/" + fileName, 30 * 60);
                    Log.d("aliyun url --->> ", url);
                    if (uploadCallback != null) {
                        uploadCallback.onUploadComplete(true, url);
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    if (uploadCallback != null) {
                        uploadCallback.onUploadComplete(false, null);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The caller is told of the failure before the error details are logged.
                if (uploadCallback != null) {
                    uploadCallback.onUploadComplete(false, null);
                }
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Uses the same key scheme and 1800-second lifetime as uploadFile. Returns null when no client
     * can be built or signing throws.
     */
    public String getFileUrl(String fileName) {
        init();
        if (oss == null) {
            return null;
        }
        try {
            return oss.presignConstrainedObjectURL(AppContants.ALIYUN_BUCKETNAME, AppContants.ALIYUN_OBJKEY + "/" + fileName, 30 * 60);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }
}
