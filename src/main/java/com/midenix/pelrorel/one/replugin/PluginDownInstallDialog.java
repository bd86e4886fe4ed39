/*
 * Shows a progress bar while the plugin APK downloads and closes itself once installation is
 * signalled, driven only by local broadcasts. onCreate registers one receiver for two actions:
 * ACTION_DOWN updates the bar from size extras, and ACTION_INSTALL finishes the activity.
 * PluginService sends both actions, so the action strings must match on both sides. Back presses
 * are ignored, so the screen stays until the install broadcast arrives. onDestroy unregisters the
 * receiver and shows a toast.
 */
package com.midenix.pelrorel.one.replugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;

/**
 * 等待下载安装插件的dialog
 */
public class PluginDownInstallDialog extends OneBaseActivity {
    private ProgressBar progressBar;
    private Intent launchIntent;
    /**
     * Broadcast from PluginService.PluginDownloadObserver for each progress step, with "totalsize"
     * and "currentsize" long extras.
     */
    public static final String ACTION_DOWN = "com.midenix.down.plugin";
    /**
     * Broadcast from PluginService.onDestroy, which runs whether the download succeeded or failed.
     */
    public static final String ACTION_INSTALL = "com.midenix.install.plugin";

    private final IntentFilter downloadFilter = new IntentFilter(ACTION_DOWN);
    private final IntentFilter installFilter = new IntentFilter(ACTION_INSTALL);

    /**
     * A single receiver instance is registered for both filters, so the one unregister call in
     * onDestroy removes both registrations.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_DOWN:
                    // The sizes arrive as longs but ProgressBar takes ints, so values above
                    // Integer.MAX_VALUE would wrap. Missing extras give 0. For example, total
                    // 4,000,000 and current 1,000,000 fill the bar to a quarter.
                    int totalSize = (int) intent.getLongExtra("totalsize", 0);
                    int currentSize = (int) intent.getLongExtra("currentsize", 0);
                    progressBar.setMax(totalSize);
                    progressBar.setProgress(currentSize);
                    break;
                case PluginDownInstallDialog.ACTION_INSTALL:
                    // Finishing leads to onDestroy, which unregisters the receiver and shows the
                    // toast.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_down_install_dialog);
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, downloadFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, installFilter);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        launchIntent = getIntent().getParcelableExtra("intent");
    }

    /**
     * Swallowing back keeps the user on this screen until ACTION_INSTALL closes it.
     */
    @Override
    public void onBackPressed() {
        // 阻止back键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        UIUtils.showToast("初始化完成、请使用！");
    }

}
