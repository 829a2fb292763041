/*
 * Lazy singleton that, when getOSSConfig is called, copies three properties from an asset file
 * into static fields of AppContants. It needs App.onCreate to have run, since it opens the asset
 * through App.getApp(). If the file cannot be opened or read, the error is only printed and the
 * fields keep their earlier values. A key absent from the file sets its field to null.
 */
package com.milevia.callcenter.config;

import com.milevia.callcenter.App;

import java.io.InputStream;
import java.util.Properties;

/**
 * 阿里云OSS配置：从随应用发布的 assets/oss.properties 读取 endpoint、accessKeyId、accessKeySecret 到 AppContants
 */
public class OSSConfig {

    private static final String FILE_NAME = "oss.properties";

    private static OSSConfig instance;

    public static synchronized OSSConfig getInstance() {
        if (instance == null) {
            instance = new OSSConfig();
        }
        return instance;
    }

    private OSSConfig() {
    }

    public void getOSSConfig() {
        try (InputStream in = App.getApp().getAssets().open(FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(in);
            AppContants.ALIYUN_ENDPOINT = properties.getProperty("endpoint");
            AppContants.ALIYUN_ACCESSKEYID = properties.getProperty("accessKeyId");
            AppContants.ALIYUN_ACCESSKEYSECRET = properties.getProperty("accessKeySecret");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
