/*
 * Launches the camera with an output location created in advance and returns that location as a
 * Uri, or null when capture is cancelled or fails. createIntent stores the target Uri, and on API
 * 29+ the ContentResolver, in fields that parseResult reads, so one instance must handle both
 * calls of a capture.
 */
package com.milevia.callcenter.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.milevia.callcenter.utils.FileUtils;

import java.io.File;

public class TakePictureContract extends ActivityResultContract<String, Uri> {

    private Uri imageUri;
    private ContentResolver contentResolver;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String fileName) {
        // On API 29+ the photo goes into a new MediaStore row under DCIM; older versions get a
        // FileProvider Uri for a file in FileUtils.getImagesPath(), which needs a provider
        // declared with authority packageName + ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            contentResolver = context.getContentResolver();
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            File imagePath = new File(FileUtils.getImagesPath(), fileName);
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imagePath);
        }
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // contentResolver is assigned only in the API 29+ branch, so the delete below runs only
        // for MediaStore rows; the result intent is ignored because the camera writes to
        // EXTRA_OUTPUT.
        if (resultCode != Activity.RESULT_OK) {
            // 取消或拍照失败：删除为相机插入的空图片记录，不返回uri
            if (contentResolver != null && imageUri != null) {
                contentResolver.delete(imageUri, null, null);
            }
            return null;
        }
        return imageUri;
    }
}
