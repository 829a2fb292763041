package com.milevia.callcenter;

public final class BuildConfig {
    //0 演示, 1 测试, 2 正式
    public static final int ENVIRONMENT = 1;
}
