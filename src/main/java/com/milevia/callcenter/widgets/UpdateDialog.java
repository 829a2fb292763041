/*
 * Announces a new app version and, on tap, installs an already downloaded package or starts a
 * download. setData must be called before the first show, since onCreate reads the name and
 * description once. The package name is built from the version number and stored in a static
 * field. If that file exists in the app's external downloads folder, it is installed, after an
 * unknown-sources permission check on API 26+. Otherwise DownLoadService receives the version and
 * url, and a toast appears.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.service.DownLoadService;
import com.milevia.callcenter.utils.CommonUtil;

import java.io.File;

/**
 * 版本更新
 */
public class UpdateDialog extends Dialog {
    /**
     * Context kept for building the file path and starting intents and the service.
     */
    private Context context;
    private int version;
    private String versionName;
    private String versionDesp;
    private String downloadUrl;



    public UpdateDialog(Context context) {
        this(context , R.style.dialogStyle1);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setData(int version, String versionName, String versionDesp, String downloadUrl){
        this.version = version;
        this.versionName = versionName;
        this.versionDesp = versionDesp;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView tvNewVersion = findViewById(R.id.tv_new_version);
        TextView tvVersionDesc = findViewById(R.id.tv_version_desc);

        ImageView imageView = findViewById(R.id.close_image);
        // The close icon dismisses, while the update path cancels, so only the latter fires a
        // cancel listener.
        imageView.setOnClickListener(v -> dismiss());

        try {
            tvNewVersion.setText("发现新版本 "+versionName);
            tvVersionDesc.setText(versionDesp);


            final Button button = findViewById(R.id.btn_update);
            button.setOnClickListener(view -> {
                // 下载或安装更新包
                button.setClickable(false);
                button.setBackgroundResource(R.drawable.shape_roundrect_gray2);
                downloadOrInstall();
                cancel();
            });

        } catch (Exception e) {
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * 下载更新包、安装更新包
     */
    private void downloadOrInstall() {
        // For example, version 57 gives "callcenter_57.apk".
        String downloadFileName = "callcenter_"+version+".apk";
        File targetFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
        // Name is published in a static field and overwritten on every tap.
        AppContants.updateFileName = downloadFileName;

        if (targetFile.exists()) {
            // canRequestPackageInstalls is only available from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                //是否有安装未知来源应用的权限
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {//有权限
                    CommonUtil.install(context, downloadFileName);

                } else {//无权限 跳转设置界面
                    // Opens the system unknown-sources setting for this package. No install is
                    // started on this path.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets the settings screen start from a context that may not be an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } else {
                CommonUtil.install(context, downloadFileName);
            }

        } else {
            //启动下载服务
            Intent intent = new Intent(context, DownLoadService.class);
            intent.putExtra("version", version);
            intent.putExtra("url", downloadUrl);
            context.startService(intent);
            // The toast uses the application context.
            Toast.makeText(context.getApplicationContext(), getContext().getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        }
    }

}
