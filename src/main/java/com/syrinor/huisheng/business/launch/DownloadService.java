/*
 * Bound service that downloads an update file described by a VersionInfo passed in the bind
 * intent, using the system DownloadManager when it is enabled. The download id is kept in a field
 * and in shared preferences under "download_id". The completion receiver and the progress observer
 * both query by that id. Clients bind, take the service from DownloadBinder, and set
 * ProgressListener and InstallListener to receive percent progress and the finished file path.
 * When DownloadManager is disabled, the URL is handed to another app instead and the app exits
 * after 200 ms.
 */
package com.syrinor.huisheng.business.launch;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.syrinor.starcard.entities.VersionInfo;
import com.syrinor.starcard.util.FileUtils;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.SpUtils;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.global.AppConfig;

import java.io.File;

/**
 *
 *         Andorid DownloadManager ，手机自带下载管理器
 */

public class DownloadService extends Service {
    /**
     * Intent extra key under which onBind expects a Serializable VersionInfo.
     */
    public static final String EXTRA_VERSION_INFO = "key_version_update_info";
    private DownloadBinder binder = new DownloadBinder();
    private ProgressListener progressListener;
    private InstallListener installListener;
    private DownloadManager downloadManager;
    private DownloadCompleteReceiver completeReceiver;
    private NotificationClickReceiver notificationReceiver;
    /**
     * Id of the tracked download, restored from preferences or set by enqueue; both the observer
     * and the complete receiver filter their queries by it.
     */
    private long downloadId;
    /**
     * 监听文件下载进度
     */
    private DownloadProgressObserver progressObserver;
    /**
     * 版本升级对象
     */
    private VersionInfo versionInfo;
    /**
     * Overwritten in onCreate with the real state of the system download provider.
     */
    private boolean downloadManagerEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log(getClass(), "wzj+++++ DownloadService->onCreate");
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerEnabled = isDownloadManagerEnabled(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log(getClass(), "wzj+++++ DownloadService->onStartCommand");
        // Only logs; downloads start from onBind, not from a start command.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    private void startDownload(String url, String fileName) {
        if (downloadManagerEnabled) {
            // 读取上次保存的下载id
            long id = Long.valueOf(SpUtils.getInstance(DownloadService.this).getString("download_id", "-1"));
            if (-1 != id) {
                downloadId = id;
            }
            // 如果下载列表中已经存在则无需重复下载
            boolean downloading = isDownloadInProgress(this, url);
            // If the same URL is already running, no new request is enqueued; receivers are
            // registered so the restored id is followed instead.
            if (downloading) {
                registerReceivers();
                return;
            }
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            //允许使用的网络类型，移动网络和WIFI都可以
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            //允许在漫游情况下下载
            request.setAllowedOverRoaming(true);

            //在通知栏中显示，下载完成后仍然显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The extension is taken after the last dot and lowercased. For example, "update.APK"
            // looks up "apk". A name with no dot makes lastIndexOf return -1, so the whole name is
            // looked up.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName
                    .substring(fileName.lastIndexOf(".") + 1).toLowerCase()));

            request.setTitle(fileName);
            request.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            request.setDescription("更新下载");
            // 文件保存路径
            request.setDestinationInExternalPublicDir(AppConfig.DOWNLOAD_DIR, fileName);
            // 开始下载
            downloadId = downloadManager.enqueue(request);
            LogUtils.log(getClass(), "wzj+++++ downloadId:" + downloadId);
            // Stored as a string to match the getString read at the top of this method.
            SpUtils.getInstance(DownloadService.this).putString("download_id", downloadId + "");
            // 注册广播
            registerReceivers();
        } else {
            // 下载管理器不可用时交给其他应用打开下载地址
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The opening app takes over the download, and the delayed handleBackPress then exits
            // this app.
            startActivity(intent);
            // 退出程序
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 退出程序
                    App.getInstance().handleBackPress();
                }
            }, 200);
        }
    }

    /**
     * Creates fresh receiver and observer instances each call and keeps them in fields so
     * onDestroy can unregister them.
     */
    public void registerReceivers() {
        // 注册广播
        completeReceiver = new DownloadCompleteReceiver();
        notificationReceiver = new NotificationClickReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(notificationReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // 注册下载进度监听器
        progressObserver = new DownloadProgressObserver(new Handler(),DownloadService.this);
        // With notifyForDescendants true, any change under the downloads provider triggers
        // onChange, not only this download.
        getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/"), true, progressObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the fallback path, where registerReceivers never ran.
        if (null != completeReceiver)
            unregisterReceiver(completeReceiver);
        if (null != notificationReceiver)
            unregisterReceiver(notificationReceiver);
        if (null != progressObserver)
            getContentResolver().unregisterContentObserver(progressObserver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind with an intent starts, or reattaches to, a download; the saved file name comes
        // from VersionInfo's local path.
        if (intent != null) {
            // 获取信息
            versionInfo = (VersionInfo) intent.getSerializableExtra(EXTRA_VERSION_INFO);

            File downloadPath = Environment.getExternalStoragePublicDirectory(AppConfig.DOWNLOAD_DIR);
            // Ensures the public download directory exists before the request is pointed at it.
            downloadPath.mkdirs();

            // 开始下载
            LogUtils.log(getClass(), "wzj+++++ DownloadService->download");
            startDownload(versionInfo.getDownloadUrl(), FileUtils.getFileName(versionInfo.getLocationPath()));
        }
        return binder;
    }

    /**
     * Set by the bound client; the observer calls it only when it is non-null.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    private void openDownloadsPage() {
        Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        viewDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(viewDownloadIntent);
    }

    private static boolean isDownloadManagerEnabled(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Reads the enabled state of the system download provider package.
            int applicationEnabledSetting = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            return applicationEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && applicationEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && applicationEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure to read the state counts as disabled, which sends startDownload down the
        // open-in-another-app path.
        return false;
    }

    public static boolean isDownloadInProgress(Context context, String url) {
        // 获取下载列表
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Every running download is compared with the URL.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING));
        if (cursor != null) {
            // 判断该下载请求是否存在
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)).equals(url)) {
                    // The cursor is closed on the match path and on the no-match path.
                    if (!cursor.isClosed())
                        cursor.close();
                    return true;
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * Lets bound clients reach the service instance to register their listeners.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * 监听下载进度
     */
    private class DownloadProgressObserver extends ContentObserver {
        private Context context;
        public DownloadProgressObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
            LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver created");
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver onChange");
            LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver downloadId->" + downloadId);
            // Whatever changed in the provider, only the tracked download's row is read.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                // 已经下载的字节数
                long bytesProgress = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 总需下载的字节数
                long bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // 下载进度; 0 while the total size is not known yet
                long progress = bytesTotal > 0 ? bytesProgress * 100 / bytesTotal : 0;
                LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver progress->" + progress);
                if (progressListener != null) {
                    LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver onProgressListener.onProgress");
                    // The long percent is widened to the float parameter, so values run from 0 to
                    // 100 in whole steps.
                    progressListener.onProgress(progress);
                }
            }
            cursor.close();
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 检查文件是否已经下载成功
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if ( status == DownloadManager.STATUS_SUCCESSFUL) {
                    // 文件路径
                    String downloadFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri path = Uri.parse(downloadFilePath);

                    if (installListener != null) {
                        LogUtils.log(DownloadService.this.getClass(), "wzj+++++ DownloadObserver onInstallListener.onInstall");
                        installListener.onInstall(path.getPath());
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * 处理点击事件
     */
    private class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 打开下载管理列表
            openDownloadsPage();
        }
    }

    public interface ProgressListener {
        /**
         * Receives whole percents from 0 to 100.
         */
        void onProgress(float progress);
    }

    public interface InstallListener {
        /**
         * Receives a filesystem path, not a URI.
         */
        void onInstall(String localPath);
    }
}
