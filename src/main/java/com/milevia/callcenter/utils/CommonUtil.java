/*
 * Static helpers with no shared state. They cover price formatting, bitmap thumbnails and base64
 * conversion, the password rule used at registration, APK install through a FileProvider, and JPEG
 * saving. getCurrentTime and getVersionCode pass straight through to TimeUtil and DeviceUtil.
 */
package com.milevia.callcenter.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 金额保留两位小数，如 "12.5" 为 "12.50"；不是数字时原样返回
     */
    public static String formatPrice(String val) {
        try {
            // A null or non-numeric val reaches the catch and is returned unchanged.
            return new DecimalFormat("0.00").format(Double.parseDouble(val));
        } catch (Exception e) {
            return val;
        }
    }

    /**
     * 当前时间串（文件名用），同 TimeUtil.getTime
     */
    public static String getCurrentTime() {
        return TimeUtil.getTime();
    }

    /**
     * 按宽高取图片缩略图，解码失败返回null
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, so the sample size can be chosen before
        // any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int beWidth = options.outWidth / width;
        int beHeight = options.outHeight / height;
        // Uses the smaller ratio so the decode stays at least as large as the target on both
        // sides. For example, a 4000x3000 image with a 200x200 target gives ratios 20 and 15, so
        // inSampleSize is 15. A source smaller than the target gives 0, which is raised to 1.
        options.inSampleSize = Math.max(1, Math.min(beWidth, beHeight));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Centre-crops to exactly width by height and recycles the intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Bitmap转Base64（JPEG）；bitmap为null时返回null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP keeps the encoded string on one line with no line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Malformed base64 makes Base64.decode throw. Bytes that are not an image make
        // decodeByteArray return null, so callers must handle both cases.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 密码强度：8~20位，同时包含字母和数字
     */
    public static boolean checkPwdValidator(String pwd) {
        // The lookaheads need at least one ASCII letter and one digit anywhere, and .{8,20} bounds
        // the total length. For example, "abcdefg1" passes, while "abcdefgh" and "12345678" fail.
        return pwd != null && pwd.matches("^(?=.*[A-Za-z])(?=.*\\d).{8,20}$");
    }

    public static int getVersionCode(Context context) {
        return DeviceUtil.getVersionCode(context);
    }

    /**
     * 安装外部私有 Download 目录下的apk
     */
    public static void install(Context context, String fileName) {
        // The file must sit in the app's external Downloads directory. The provider with authority
        // packageName + ".fileprovider" must cover that path, otherwise getUriForFile throws.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 保存为JPEG文件
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // Try-with-resources closes the stream even when compress throws; failures are only
        // printed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
