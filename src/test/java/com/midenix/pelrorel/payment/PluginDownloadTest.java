/*
 * One test runs PluginService against the BackendServer. It checks that the file written matches
 * the served APK byte for byte and that the dialog's bar ends full at the file's size, then that
 * the dialog finishes only once the service is destroyed. The other test sends a VideoOutPut
 * through an Intent that is written to a Parcel and read back, and checks that every field
 * survives.
 */
package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ProgressBar;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.replugin.PluginDownInstallDialog;
import com.midenix.pelrorel.one.replugin.PluginService;
import com.midenix.pelrorel.one.replugin.PluginUtil;
import com.midenix.pelrorel.one.replugin.VideoOutPut;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * PluginService downloads the plugin APK from the address of the "pelrorel.plugin.url" setting
 * (the stand-in), PluginDownInstallDialog's bar follows, and "install" closes it; PluginUtil and
 * VideoOutPut carry the video data through an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void downloadsFromTheStandInWithProgress() throws Exception {
        // The exact bytes the server sends are the reference for both the size checks and the
        // content check.
        byte[] served = Files.readAllBytes(new File(BackendServer.DIR, "files/plugin.apk").toPath());
        // The dialog is built before the service starts, so its bar exists when progress is
        // reported.
        ActivityController<PluginDownInstallDialog> dialog = Robolectric.buildActivity(PluginDownInstallDialog.class).setup();
        ProgressBar bar = (ProgressBar) dialog.get().findViewById(R.id.progress);
        ServiceController<PluginService> service = Robolectric.buildService(PluginService.class,
                new Intent(RuntimeEnvironment.getApplication(), PluginService.class)).create().startCommand(0, 1);
        // The service stops itself when it is done, so this wait covers the whole transfer.
        TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // Max and progress both equal the byte count, which shows that progress is counted in
        // bytes and reached the end.
        assertEquals(served.length, bar.getMax());
        assertEquals(served.length, bar.getProgress());
        File[] downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download")
                .listFiles((dir, name) -> name.endsWith("_plugin.apk"));
        assertEquals(1, downloaded.length);
        assertArrayEquals(served, Files.readAllBytes(downloaded[0].toPath()));

        // Back does not close the dialog; the service's end ("install") does.
        dialog.get().onBackPressed();
        assertFalse(dialog.get().isFinishing());
        service.destroy();
        // The dialog finishes through work posted to the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.get().isFinishing());
        dialog.destroy();
    }

    @Test
    public void videoOutputTravelsThroughAParcel() {
        Intent data = new Intent();
        data.putExtra("video_height", 1280);
        data.putExtra("video_width", 720);
        data.putExtra("video_time", 15000L);
        data.putExtra("video_path", "/sdcard/v.mp4");
        data.putExtra("video_img_path", "/sdcard/v.jpg");
        data.putExtra("video_list", new String[]{"/sdcard/t1.jpg", "/sdcard/t2.jpg"});
        VideoOutPut out = PluginUtil.createVideoOutput(data);

        Intent carrier = new Intent(PluginUtil.ACTION_VIDEO);
        carrier.putExtra(PluginUtil.KEY_VIDEO, out);
        Parcel parcel = Parcel.obtain();
        carrier.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so reading has to start again from zero.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need VideoOutPut's class loader to rebuild that class when they are read.
        received.setExtrasClassLoader(VideoOutPut.class.getClassLoader());
        VideoOutPut in = received.getParcelableExtra(PluginUtil.KEY_VIDEO);

        // Checks every value after the round trip, including the long time and the string array.
        assertEquals(1280, in.getHeight());
        assertEquals(720, in.getWidth());
        assertEquals(15000L, in.getTime());
        assertEquals("/sdcard/v.mp4", in.getPath());
        assertEquals("/sdcard/v.jpg", in.getImgPath());
        assertArrayEquals(new String[]{"/sdcard/t1.jpg", "/sdcard/t2.jpg"}, in.getThumbList());
    }
}
