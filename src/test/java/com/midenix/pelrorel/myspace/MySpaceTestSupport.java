/*
 * Drives the app's my-space screens under Robolectric: it signs a user in through the real login
 * screen, follows the started intent into the home screen, and lets tests find and tap grid cells,
 * dialogs and wheel rows. It also copies pictures from BackendServer's files into external
 * storage, serves them through a registered content provider, and counts a user's rows in the
 * server's photos table. Every home screen it opens goes into a static list, so a test calls
 * closeHomes when it is done.
 */
package com.midenix.pelrorel.myspace;

import static com.midenix.pelrorel.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.myspace.album.OneSpacePhotoView;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IMConnect;
import com.midenix.pelrorel.view.activityimpl.LogInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Sign-in, the my-space page and a device picture store, shared by the my-space job tests. */
final class MySpaceTestSupport {
    private MySpaceTestSupport() {
    }

    /**
     * Home controllers opened by signInToMySpace, in the order they were opened; the list is
     * static so closeHomes can reach them later, and closeHomes clears it.
     */
    private static final List<ActivityController<OneHomeActivity>> HOMES = new ArrayList<>();

    /**
     * Leaves no state for the next test in this JVM: destroys the home screens signInToMySpace
     * opened (their pages leave the event bus), closes the push socket, empties the picked
     * pictures and drops the database helper, whose static instance would keep this test's
     * database file.
     */
    static void closeHomes() throws Exception {
        for (ActivityController<OneHomeActivity> home : HOMES) {
            // A test may already have destroyed its home, and this skips running the lifecycle
            // again on it.
            if (!home.get().isDestroyed()) {
                home.pause().stop().destroy();
            }
        }
        HOMES.clear();
        IMConnect.disconnect();
        Constants.mSelectedImage.clear();
        TestSupport.forgetOpenHelper();
    }

    /** Signs in through the login screen and opens the my-space tab of home; answers home's controller. */
    static ActivityController<OneHomeActivity> signInToMySpace(JSONObject user) throws Exception {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(user.getString("userId"));
        ((EditText) login.findViewById(R.id.login_password)).setText(user.getString("password"));
        login.findViewById(R.id.login_submit).performClick();
        // The login click starts home through the app, so the looper is idled until a started
        // intent is queued, which means the sign-in reply has been handled.
        TestSupport.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Unlike peek, this takes the intent off the queue, so a later started() call sees only
        // the screens started after home.
        Intent toHome = shadowOf(app()).getNextStartedActivity();
        assertEquals(OneHomeActivity.class.getName(), toHome.getComponent().getClassName());
        // Building home from the queued intent hands it the extras that login put there.
        ActivityController<OneHomeActivity> home = Robolectric.buildActivity(OneHomeActivity.class, toHome).setup();
        HOMES.add(home);
        home.get().findViewById(R.id.home_tab_myspace).performClick();
        String nick = user.getString("nickName");
        TextView nickText = (TextView) home.get().findViewById(R.id.myspace_nickname);
        // The nickname showing the user's value is the sign that the profile reply has reached the
        // page, so the controller is returned only after that.
        TestSupport.idleUntil(() -> nick.equals(nickText.getText().toString()));
        return home;
    }

    /** The next screen the app started, checked to be of that type. */
    static Intent started(Class<? extends Activity> type) {
        // Pops the intent from the app's queue, so each started screen is checked once; when
        // nothing was started it is null and the assertion fails.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs setup on the screen that started() returned and passes its intent so the screen sees
     * its extras; it fails if the next started screen is of another type.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The album preview's grid on the my-space page. */
    static RecyclerView albumGrid(Activity home) {
        // The grid sits inside the album preview view, so it is looked up under that view.
        OneSpacePhotoView view = (OneSpacePhotoView) home.findViewById(R.id.myspace_photos);
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    /** Clicks a laid-out cell of a RecyclerView. */
    static void clickCell(RecyclerView grid, int position) throws Exception {
        // The grid has no real window size here, so each pass measures it at exactly 720 px wide
        // and at most 2000 px tall and lays it out; passes repeat until the cell at that adapter
        // position has a view holder, which also waits for data that arrives late.
        TestSupport.idleUntil(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 720, grid.getMeasuredHeight());
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The shown dialog fragment of that type in the manager (or its children). */
    static <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> type) {
        // The search is depth first: each fragment is tested before its children are searched.
        for (Fragment f : fm.getFragments()) {
            // A fragment with no view is not shown yet, so it is passed over even when its type
            // matches.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = dialog(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        // Null when no shown fragment of that type exists at any depth.
        return null;
    }

    /** A tap on a wheel row: rows is how many rows below (positive) or above the middle. */
    static void tapPickerRow(View picker, int rows) {
        // Treats the picker as five equal rows, with the middle one at index 2.
        float rowHeight = picker.getHeight() / 5f;
        // The tap lands in the center of the target row: with a height of 500, rowHeight is 100,
        // rows 1 gives y = 100 × 3 + 50 = 350 and rows 0 gives 250, the middle row.
        float y = rowHeight * (2 + rows) + rowHeight / 2;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, picker.getWidth() / 2f, y, 0);
        picker.dispatchTouchEvent(down);
        picker.dispatchTouchEvent(up);
    }

    /**
     * The device's pictures: count PNG files in DCIM/Camera of the external storage, listed by a
     * MediaStore stand-in (newest first); storage mounted and reading allowed. Answers their paths.
     */
    static List<String> devicePictures(int count) throws Exception {
        // Without a mounted state and the read permission, picture reads on the device would find
        // nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Sources are reused in turn by i % 6, so with a count of 8, IMG_6 and IMG_7 copy the
        // first and second again.
        String[] sources = {"u1_p1.png", "u2_p1.png", "u3_p1.png", "u4_p1.png", "u5_p1.png", "u6_p1.png"};
        List<String> paths = new ArrayList<>();
        long time = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            // Names depend only on the index, so repeated calls overwrite the same files, which
            // REPLACE_EXISTING allows.
            File f = new File(dir, "IMG_" + i + ".png");
            Files.copy(new File(BackendServer.DIR, "files/" + sources[i % sources.length]).toPath(), f.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            // Each file is one second older than the one before, so IMG_0 is the newest and the
            // returned paths run newest first.
            f.setLastModified(time - i * 1000L);
            paths.add(f.getAbsolutePath());
        }
        MediaProvider provider = new MediaProvider(paths);
        // Queries for the external images authority now reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), provider);
        return paths;
    }

    /** Stands in for the device's MediaStore: the given pictures as image rows. */
    static final class MediaProvider extends ContentProvider {
        /**
         * The row order of every query follows the order of this list.
         */
        private final List<String> paths;

        MediaProvider(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only these four columns exist, and the projection, selection and sort order passed
            // in are ignored, so rows always come in list order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            for (int i = 0; i < paths.size(); i++) {
                // IDs start at 1, and DATE_MODIFIED is in seconds, hence the file's millisecond
                // time divided by 1000.
                c.addRow(new Object[]{i + 1, paths.get(i), "image/png", new File(paths.get(i)).lastModified() / 1000});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reads are served: insert, delete and update all throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Counts the rows in the server's photos table whose userId equals the given one; zero means
     * none, and a row with a missing userId is not counted.
     */
    static int photoCount(BackendServer server, String userId) {
        int n = 0;
        for (Object o : server.table("photos")) {
            if (userId.equals(((Map<?, ?>) o).get("userId"))) {
                n++;
            }
        }
        return n;
    }
}
