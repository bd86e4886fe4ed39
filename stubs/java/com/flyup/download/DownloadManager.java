/*
 * Stand-in for the flyup framework's DownloadManager: downloads a URL over HTTP on a
 * ThreadManager pool thread into the app's files dir ("download/"), and tells the registered
 * observers about state changes and progress on the main looper.
 */
package com.flyup.download;

import com.flyup.common.utils.LogUtil;
import com.flyup.common.utils.ThreadManager;
import com.flyup.ui.ModelApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_ERROR = 5;

    private static final String TAG = "DownloadManager";
    private static final long PROGRESS_STEP = 64 * 1024;
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final List<DownloadObserver> observers = new ArrayList<>();
    private final Map<String, DownloadInfo> records = new ConcurrentHashMap<>();

    public interface DownloadObserver {
        void onDownloadStateChanged(DownloadInfo info);

        void onDownloadProgressed(DownloadInfo info);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver(DownloadObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unRegisterObserver(DownloadObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Starts downloading url unless it is already waiting or downloading. A url whose earlier
     * download is still recorded as done is announced as done again without a new download.
     */
    public void download(String url) {
        DownloadInfo info = records.get(url);
        if (info != null) {
            int state = info.downloadState;
            if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
                return;
            }
            if (state == STATE_DOWNLOADED && new File(info.path).exists()) {
                notifyState(info);
                return;
            }
        }
        File dir = new File(ModelApplication.getApplication().getFilesDir(), "download");
        final DownloadInfo task = new DownloadInfo(url, new File(dir, fileName(url)).getAbsolutePath());
        task.downloadState = STATE_WAITING;
        records.put(url, task);
        notifyState(task);
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                fetch(task);
            }
        });
    }

    /** Forgets the record of a url (its downloaded file stays where getPath() says). */
    public void deleteCompletedRecord(String url) {
        DownloadInfo info = records.get(url);
        if (info != null && info.downloadState != STATE_WAITING && info.downloadState != STATE_DOWNLOADING) {
            records.remove(url);
        }
    }

    private void fetch(DownloadInfo info) {
        File file = new File(info.path);
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " for " + info.url);
            }
            info.totalSize = conn.getContentLengthLong();
            info.currentSize = 0;
            info.downloadState = STATE_DOWNLOADING;
            notifyState(info);
            long lastReported = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    info.currentSize += n;
                    if (info.currentSize - lastReported >= PROGRESS_STEP) {
                        lastReported = info.currentSize;
                        notifyProgress(info);
                    }
                }
            }
            if (info.totalSize > 0 && info.currentSize != info.totalSize) {
                throw new java.io.IOException("incomplete download: " + info.currentSize + " of " + info.totalSize);
            }
            if (info.currentSize != lastReported) {
                notifyProgress(info);
            }
            info.downloadState = STATE_DOWNLOADED;
            notifyState(info);
        } catch (Exception e) {
            LogUtil.e(TAG, "download failed " + info.url + ": " + e);
            file.delete();
            info.downloadState = STATE_ERROR;
            notifyState(info);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String fileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = "download";
        }
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    private void notifyState(DownloadInfo info) {
        final DownloadInfo copy = info.snapshot();
        ModelApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : copyObservers()) {
                    observer.onDownloadStateChanged(copy);
                }
            }
        });
    }

    private void notifyProgress(DownloadInfo info) {
        final DownloadInfo copy = info.snapshot();
        ModelApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : copyObservers()) {
                    observer.onDownloadProgressed(copy);
                }
            }
        });
    }

    private List<DownloadObserver> copyObservers() {
        synchronized (observers) {
            return new ArrayList<>(observers);
        }
    }
}
