/*
 * Gives all seven abstract NativeAPI methods empty bodies. A subclass can override only the
 * methods it needs, and every other call does nothing.
 */
package com.milevia.callcenter.interfaces;

public class SimpleNativeAPI extends NativeAPI {
    @Override
    public void captureOrVideo(String jumpKey) {

    }

    @Override
    public void showFileDetail(String fKey) {

    }

    @Override
    public void deleteFile(String fKey) {

    }

    @Override
    public void startRecord(String jumpKey) {

    }

    @Override
    public void stopRecord(String key) {

    }

    @Override
    public void bindJobFiles(String jumpKey) {

    }

    @Override
    public void endJob(String jumpKey, String key) {

    }

}
