/*
 * Downloads the plugin APK through DownloadManager and reports its progress and end to
 * PluginDownInstallDialog through local broadcasts. onStartCommand registers a
 * PluginDownloadObserver and starts downloading apkUrl. The observer rebroadcasts each progress
 * update as ACTION_DOWN. When the download finishes with a path, or fails, the observer
 * unregisters itself and stops the service. onDestroy then broadcasts ACTION_INSTALL so the dialog
 * closes. The NetWorkCallBack methods handle a plugin-info request: any response that is not a
 * usable status-1 result stops the service.
 */
package com.midenix.pelrorel.one.replugin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.flyup.common.utils.LogUtil;
import com.flyup.download.DownloadInfo;
import com.flyup.download.DownloadManager;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.midenix.pelrorel.util.StringUtil;

public class PluginService extends Service implements NetWorkCallBack {

    private static final String logTag = PluginService.class.getSimpleName();

    /**
     * The URL can be overridden through the "pelrorel.plugin.url" system property. The same value
     * is also the key passed to deleteCompletedRecord, so download and cleanup refer to the same
     * record.
     */
    private final String apkUrl = System.getProperty("pelrorel.plugin.url", "http://203.0.113.10/apk/app-debug.apk");
    private DownloadManager downloadManager;


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(logTag, "plugin service oncreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(logTag, "plugin service onStartCommand");

        String pluginPackage = "com.midenix.peanut";
        if (StringUtil.isEmpty(pluginPackage)) {
            stopSelf();
        } else {
            downloadManager = DownloadManager.getInstance();
            // One observer for every start, so a second start does not leave the first registered.
            if (downloadObserver == null) downloadObserver = new PluginDownloadObserver();
            downloadManager.registerObserver(downloadObserver);
            downloadManager.download(apkUrl);
        }
        // START_STICKY lets the system restart the service after it is killed. A restart runs
        // onStartCommand again and starts a new download; the intent is never read, so a null
        // intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(logTag, "Plugin service ondestroy()");
        // This is sent on every destroy, whatever stopped the service, so the waiting dialog never
        // stays open after the service ends.
        Intent intent = new Intent(PluginDownInstallDialog.ACTION_INSTALL);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onStart(String url) {
        return false;
    }

    @Override
    public boolean onSuccess(String url, Object result) {
        // Only the "system/getPluginInfo.dx" request with a GetPluginInfoResponse result is
        // handled. Any other url or result type falls through to stopSelf.
        if (url.equals("system/getPluginInfo.dx")) {
            if (result instanceof GetPluginInfoResponse) {
                GetPluginInfoResponse getPluginInfoResponse = (GetPluginInfoResponse) result;
                int status = getPluginInfoResponse.getStatus();
                // With status 1 and a non-empty pluginInfo that parses as PluginInfoData, the
                // method returns without stopping, so the service keeps running. The parsed object
                // is not kept. A parse exception is printed and then leads to stopSelf.
                if (status == 1) {
                    String jsonString = getPluginInfoResponse.pluginInfo;
                    if (!StringUtil.isEmpty(jsonString)) {
                        try {
                            JSON.parseObject(jsonString, PluginInfoData.class);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    stopSelf();
                } else {
                    stopSelf();
                }
            } else stopSelf();
        } else stopSelf();
        return false;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        // Any network failure ends the service, which in turn triggers the ACTION_INSTALL
        // broadcast.
        stopSelf();
        return false;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }

    /**
     * Set by the observer when the download reaches STATE_DOWNLOADED.
     */
    private String localApkPath;// 本地路径
    private PluginDownloadObserver downloadObserver;

    final class PluginDownloadObserver implements DownloadManager.DownloadObserver {
        @Override
        public void onDownloadStateChanged(DownloadInfo info) {
            switch (info.getDownloadState()) {
                case DownloadManager.STATE_DOWNLOADED:
                    localApkPath = info.getPath();
                    LogUtil.i(logTag, "download:" + localApkPath);
                    // The observer unregisters before stopping, so later download callbacks do not
                    // reach a stopped service.
                    downloadManager.unRegisterObserver(downloadObserver);
                    downloadManager.deleteCompletedRecord(apkUrl);
                    // An empty path is only logged. The service is not stopped in that case and
                    // keeps running.
                    if (StringUtil.isEmpty(localApkPath)) {
                        LogUtil.i(logTag, "local apk path is null");
                    } else {
                        stopSelf();
                    }
                    break;
                // On STATE_ERROR the observer unregisters itself and stops the service. Any state
                // other than downloaded or error is ignored.
                case DownloadManager.STATE_ERROR:
                    downloadManager.unRegisterObserver(downloadObserver);
                    stopSelf();
                    break;
            }
        }

        @Override
        public void onDownloadProgressed(DownloadInfo info) {
            LogUtil.i(logTag, "onDownloadProgressed == " + info.getCurrentSize());
            Intent intent = new Intent(PluginDownInstallDialog.ACTION_DOWN);
            // These are put as longs, which matches the getLongExtra calls and keys in the
            // dialog's receiver.
            intent.putExtra("totalsize", info.getTotalSize());
            intent.putExtra("currentsize", info.getCurrentSize());
            LocalBroadcastManager.getInstance(PluginService.this).sendBroadcast(intent);
        }
    }

    /**
     * 判断service是否正在运行
     * @return 正在运行 true，反之false
     */
    public boolean isServiceRunning() {
        // Scans every running service (Integer.MAX_VALUE sets no limit) and compares class names.
        // The loop does not break on a match, but the result is the same either way.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean isRunning = false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PluginService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
