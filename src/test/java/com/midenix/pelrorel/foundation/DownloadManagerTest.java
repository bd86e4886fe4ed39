package com.midenix.pelrorel.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flyup.download.DownloadInfo;
import com.flyup.download.DownloadManager;
import com.midenix.pelrorel.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** F2 rests on it: DownloadManager fetches a URL into the files dir, reporting progress and state 4 (done) or 5 (error) on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private HttpServer http;
    private final byte[] apk = new byte[300 * 1024];

    private final List<Integer> states = new ArrayList<>();
    private final List<Long> progress = new ArrayList<>();
    private DownloadInfo last;
    private final DownloadManager.DownloadObserver observer = new DownloadManager.DownloadObserver() {
        @Override
        public void onDownloadStateChanged(DownloadInfo info) {
            states.add(info.getDownloadState());
            last = info;
        }

        @Override
        public void onDownloadProgressed(DownloadInfo info) {
            progress.add(info.getCurrentSize());
            last = info;
        }
    };

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/apk/plugin.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        http.createContext("/apk/missing.apk", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        http.start();
        DownloadManager.getInstance().registerObserver(observer);
    }

    @After
    public void stop() {
        DownloadManager.getInstance().unRegisterObserver(observer);
        http.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void downloadsWithProgressIntoAFile() throws Exception {
        DownloadManager.getInstance().download(url("/apk/plugin.apk"));
        TestSupport.idleUntil(() -> states.contains(4) || states.contains(5));

        assertEquals(4, (int) states.get(states.size() - 1));
        assertTrue(progress.size() >= 2);
        assertEquals(apk.length, (long) progress.get(progress.size() - 1));
        assertEquals(apk.length, last.getTotalSize());
        File file = new File(last.getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        DownloadManager.getInstance().deleteCompletedRecord(url("/apk/plugin.apk"));
        assertTrue(file.exists());
    }

    @Test
    public void serverErrorEndsInStateFiveWithoutFile() throws Exception {
        DownloadManager.getInstance().download(url("/apk/missing.apk"));
        TestSupport.idleUntil(() -> states.contains(4) || states.contains(5));

        assertEquals(5, (int) states.get(states.size() - 1));
        assertFalse(new File(last.getPath()).exists());
    }
}
