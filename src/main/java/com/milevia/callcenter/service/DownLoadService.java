/*
 * A started service that downloads one update APK at a time. onStartCommand reads the version and
 * URL, creates the notification channel and starts a worker thread. download streams the body into
 * a temporary file while showProgress refreshes a custom notification, then renames the file. A
 * main-thread callback clears the notification and the busy flag, then either installs the APK or
 * shows a toast, and stops the service. isDownloading and notificationManager are shared between
 * these steps.
 */
package com.milevia.callcenter.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.ToasUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载更新包：UpdateDialog 传入 "version"、"url"，下载到外部私有 Download 目录的 callcenter_版本号.apk，
 * 通知栏显示进度（layout_down_progress），完成后安装。
 */
public class DownLoadService extends Service {

    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    /**
     * Set in onStartCommand and cleared only in the main-thread completion callback; both run on
     * the main thread.
     */
    private boolean isDownloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 同一时间只下载一个
        if (intent != null && !isDownloading) {
            // Starts that arrive while a download is running are ignored and do not queue a second
            // download.
            isDownloading = true;
            // A missing version extra gives 0, so the file is named callcenter_0.apk.
            int version = intent.getIntExtra("version", 0);
            String url = intent.getStringExtra("url");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
            }
            // Network I/O runs off the main thread; the file name is fixed here and reused later
            // for install.
            new Thread(() -> download(url, "callcenter_" + version + ".apk")).start();
        }
        // Not sticky: if the process is killed, the download is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * 先写入 .tmp 文件，完成后改名，避免首页把未下完的文件当作安装包
     */
    private void download(String url, String fileName) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".tmp");
        boolean success = false;
        // try-with-resources closes the response on every path. A non-2xx response or a missing
        // body leaves success false.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                long total = body.contentLength();
                long current = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // Example: 1,000,000 of 2,000,000 bytes gives 50. An unknown length
                        // (contentLength ≤ 0) keeps progress at 0.
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        // The notification is redrawn only when the whole percent changes, so
                        // there are at most about 101 updates per download.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            showProgress(progress);
                        }
                    }
                }
                // renameTo returns false on failure, which is then treated like a failed download.
                success = temp.renameTo(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            // Only the partial temp file is removed; a finished target file is never deleted here.
            temp.delete();
        }
        final boolean finished = success;
        // Completion is handed to the main thread, where the flag, the notification and the UI
        // calls are touched.
        mainHandler.post(() -> {
            notificationManager.cancel(NOTIFICATION_ID);
            isDownloading = false;
            if (finished) {
                // The completed file name is stored in AppContants before installing, so other
                // code can find the downloaded package.
                AppContants.updateFileName = fileName;
                CommonUtil.install(DownLoadService.this, fileName);
            } else {
                ToasUtil.showNormalShort(DownLoadService.this, "下载失败，请稍后重试");
            }
            // The service stops itself after either outcome.
            stopSelf();
        });
    }

    private void showProgress(int progress) {
        // A new RemoteViews is built for each update from layout_down_progress, with a progress
        // bar out of 100 and a percent label.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_down_progress);
        views.setProgressBar(R.id.prg_bar, 100, progress, false);
        views.setTextViewText(R.id.tv_prog, "正在下载 " + progress + "%");
        // The same NOTIFICATION_ID is reused, so each call replaces the previous notification.
        // Ongoing keeps the user from dismissing it, and only-alert-once keeps updates silent.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(views)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build());
    }
}
