/*
 * Builds a download request for a URL and target file, binds to DownloadService with it, and once
 * bound registers two listeners: one logs progress, the other opens the package installer on the
 * finished file. The VersionInfo is filled in the constructor and sent as an intent extra in
 * start(), so each start() binds again with the same request. Binding and unbinding both go
 * through the application context, because an unbind must use the context that bound.
 */
package com.syrinor.starcard.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.syrinor.huisheng.business.launch.DownloadService;
import com.syrinor.starcard.entities.VersionInfo;
import com.syrinor.starcard.global.AppConfig;

import java.io.File;

/**
 * Downloads a file through DownloadService, reports its progress and opens the finished APK with
 * the package installer, then unbinds so that the next link binds (and downloads) afresh.
 */
public class ApkDownloader implements ServiceConnection {
    private final Activity activity;
    private final VersionInfo versionInfo = new VersionInfo();

    public ApkDownloader(Activity activity, String url, String fileName) {
        this.activity = activity;
        versionInfo.setDownloadUrl(url);
        // The file goes under AppConfig.DOWNLOAD_DIR, e.g. fileName "app.apk" gives DOWNLOAD_DIR +
        // "/app.apk".
        versionInfo.setLocationPath(AppConfig.DOWNLOAD_DIR + "/" + fileName);
    }

    public void start() {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_VERSION_INFO, versionInfo);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder then arrives in
        // onServiceConnected.
        activity.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        DownloadService service = ((DownloadService.DownloadBinder) binder).getService();
        service.setProgressListener(new DownloadService.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // The cast truncates, so 42.9 logs as "42%".
                LogUtils.log(ApkDownloader.class, "download progress " + (int) progress + "%");
            }
        });
        service.setInstallListener(new DownloadService.InstallListener() {
            @Override
            public void onInstall(String localPath) {
                install(localPath);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void install(String localPath) {
        Context context = activity.getApplicationContext();
        // The authority must match a declared FileProvider, and the path must lie under one of its
        // configured roots, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(localPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity; the read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        // Unbinds from the same application context used in start().
        context.unbindService(this);
    }
}
