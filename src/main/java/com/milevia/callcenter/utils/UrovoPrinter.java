/*
 * Drives a shared printer through one lazily created singleton that wraps an
 * android.device.PrinterManager. Callers call open() first, because printText and printQrCode use
 * printerManager without a null check. Then they print text lines or a QR code, each as one page,
 * and may feed paper. close() releases the device. The printer status is checked on the first
 * print and then cached in isStatusOK until close() clears it.
 */
package com.milevia.callcenter.utils;

import android.device.PrinterManager;

import java.util.ArrayList;

/**
 * <p>
 * urovo打印机
 */
public class UrovoPrinter {

    private PrinterManager printerManager;

    /**
     * 打印机状态
     */
    private boolean isStatusOK;

    /**
     * The nested holder class is initialised only on the first getInstance call, and JVM class
     * initialisation ensures exactly one instance is created.
     */
    private static final class InstanceHolder {
        private static final UrovoPrinter instance = new UrovoPrinter();
    }

    public static UrovoPrinter getInstance() {
        return UrovoPrinter.InstanceHolder.instance;
    }

    private UrovoPrinter() {
        //empty
    }

    /**
     * 打開打印机设备
     */
    public int open() {
        // Repeated open calls reuse the existing manager, and the device's open result is returned
        // unchanged.
        if (printerManager == null) {
            printerManager = new PrinterManager();
        }
        return printerManager.open();

    }

    /**
     * @param text        文本內容
     * @param x           边距
     * @param y           起始打印位置，开始打印位置为上一开始位置+文本的真实高度
     * @param textsize    文本大小
     * @param typeface    字格式
     */
    public int printText(ArrayList<String> text, int x, int y, int textsize, String typeface, int style) {
        // A nonzero status is returned to the caller as is. After the first zero status, later
        // prints skip the check.
        if (!isStatusOK) {
            int status = printerManager.getStatus();
            if (status != 0) {
                return status;
            }
            isStatusOK = true;
        }
        printerManager.setupPage(384, -1);
        for (String s : text) {
            // drawTextEx returns the height it drew, so adding it to y stacks the lines. For
            // example, with y=0 and a first line of height 24, the second line starts at y=24.
            y += printerManager.drawTextEx(s, x, y, 384, -1, typeface, textsize, 0, style, 0);
        }
        printerManager.printPage(0);
        return 0;
    }

    /**
     * @param text 打印的qrcode值
     */
    public int printQrCode(String text, int x, int y, int qr_w, int qr_h) {
        if (!isStatusOK) {
            int status = printerManager.getStatus();
            if (status != 0) {
                return status;
            }
            isStatusOK = true;
        }
        printerManager.setupPage(384, -1);
        // A nonzero drawing result returns before printPage, so nothing is printed.
        int result = printerManager.drawBarcode(text, x, y, 58, qr_w, qr_h, 0);
        if (result != 0) {
            return result;
        }
        printerManager.printPage(0);
        return 0;
    }

    /**
     * 走纸
     */
    public void feedPaper(int length) {
        // Does nothing if the printer was never opened or has been closed.
        if (printerManager != null) {
            printerManager.paperFeed(length);
        }

    }

    /**
     * 关闭打印机设备
     */
    public void close() {
        if (printerManager != null) {
            printerManager.close();
        }
        // Clearing both fields makes the next open() create a new manager and the next print check
        // the status again.
        printerManager = null;
        isStatusOK = false;
    }
}
