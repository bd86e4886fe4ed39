/*
 * startBackend makes sure the host properties point at the backend before the launched activity
 * uses them. start resolves the launcher, builds it through Robolectric's full lifecycle, then
 * draws the decor view into a bitmap repeatedly while moving the looper clock, so animations
 * progress frame by frame. print walks the view tree depth first to list what is visible.
 */
package com.midenix.pelrorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric as Android would, lets its start animation run, then prints what the
 * screen shows and saves a screenshot to target/screenshots/start.png. Not part of `mvn test`
 * (surefire runs *Test classes); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Calling server() is what starts the backend and sets the host properties; the printed
        // URL only confirms it.
        System.out.println("backend stand-in at " + TestSupport.server().url());
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launch intent, so the run follows whichever activity
        // the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // view animations run as on a device: they advance when a frame is drawn at the frame's time
        ShadowView.setUseRealViewAnimations(true);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: at w360dp-h640dp-xhdpi (twice the base
        // density) that is 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // View animations take the time of a draw from the attach info's mDrawingTime; reflection
        // reaches that field so each frame can be stamped with the looper's current clock.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // 50 frames at 100 ms of looper time each cover 5 s of the start animation; the 10 ms real
        // sleep lets work on other threads, such as requests to the backend, move on between
        // frames.
        for (int i = 0; i < 50; i++) {
            // a frame every 100 ms, as the display draws them
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("== " + launcher.getName() + " shows:");
        print(root, "  ");
        // Drawn once more after the last idle, so the saved picture matches the printed tree.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id name or text are printed, but their children are still walked, one
        // indent level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry, such as one generated at run time, makes
            // getResourceEntryName throw; the view is then printed without a name.
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
