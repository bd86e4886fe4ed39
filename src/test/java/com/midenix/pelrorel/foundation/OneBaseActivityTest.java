package com.midenix.pelrorel.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.one.OneBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Screens keep MyApplication's stack and the foreground screen (dialogs and exit rest on them) and ask for missing permissions. */
@RunWith(RobolectricTestRunner.class)
public class OneBaseActivityTest {

    public static class ScreenA extends OneBaseActivity {
    }

    public static class ScreenB extends OneBaseActivity {
    }

    @Test
    public void stackAndForegroundFollowTheLifecycle() {
        ActivityController<ScreenA> a = Robolectric.buildActivity(ScreenA.class).setup();
        assertSame(a.get(), OneBaseActivity.getForegroundActivity());
        a.pause();
        ActivityController<ScreenB> b = Robolectric.buildActivity(ScreenB.class).setup();
        assertSame(b.get(), OneBaseActivity.getForegroundActivity());
        assertEquals(Arrays.asList(a.get(), b.get()), MyApplication.getInstance().getActivitys());

        b.pause().stop().destroy();
        assertTrue(b.get().isDestroyedCompatible());
        assertNull(OneBaseActivity.getForegroundActivity());
        assertEquals(Arrays.asList(a.get()), MyApplication.getInstance().getActivitys());
        a.resume();
        assertSame(a.get(), OneBaseActivity.getForegroundActivity());
    }

    @Test
    public void checkSelfPermissionAsksWhenNotGranted() {
        ScreenA screen = Robolectric.buildActivity(ScreenA.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        assertFalse(screen.checkSelfPermission(Manifest.permission.CAMERA, 1));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(screen.checkSelfPermission(Manifest.permission.CAMERA, 2));
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
    }
}
