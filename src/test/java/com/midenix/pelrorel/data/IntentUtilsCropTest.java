package com.midenix.pelrorel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.one.OneSelectPictureActivity;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.myspace.Event.ImageCropEvent;
import com.midenix.pelrorel.util.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * IntentUtils: the in-process crop posts ImageCropEvent with the cropped square file and from;
 * the chat and the picture picker are started with the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentUtilsCropTest {
    private ImageCropEvent received;
    private Activity activity;

    @Subscribe
    public void onCrop(ImageCropEvent event) {
        received = event;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void cropPostsASquareFileWithFrom() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentUtils.cropImage(activity, photo.getPath(), 4247, "8193");
        TestSupport.idleUntil(() -> received != null);
        assertEquals("8193", received.from);
        File cropped = new File(received.path);
        assertTrue(cropped.isFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(cropped))) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        byte[] head = java.nio.file.Files.readAllBytes(cropped.toPath());
        assertEquals(0xFF, head[0] & 0xff);
        assertEquals(0xD8, head[1] & 0xff);

        received = null;
        IntentUtils.cropImage(activity, photo.getPath(), false, "10");
        TestSupport.idleUntil(() -> received != null);
        assertEquals("10", received.from);
    }

    @Test
    public void chatAndPickerGetTheirExtras() {
        IntentUtils.toChat(activity, "501", "http://icon", "Leo", null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneChatNewActivity.class.getName(), chat.getComponent().getClassName());
        MessageInboxBean inbox = chat.getParcelableExtra("key_inbox");
        assertNotNull(inbox);
        assertEquals("501", inbox.getUserId());
        assertEquals("Leo", inbox.getNickName());
        assertEquals("http://icon", inbox.getReceiveIcon());

        IntentUtils.toSelectPic(activity, 1, 8193, 4247);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4247, forResult.requestCode);
        Intent pick = forResult.intent;
        assertEquals(OneSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("KEY_SELECTPIC_LIMIT", 9));
        assertEquals(8193, pick.getIntExtra("key_open_selectpic", 0));
    }
}
