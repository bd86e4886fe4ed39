/*
 * Runs the my-space features end to end under Robolectric. Each test creates a user on the
 * in-process BackendServer, signs in to the home screen, and drives the app's screens by clicks
 * and picker taps. It then checks both the server's tables and the views. Robolectric does not
 * launch started activities, so the tests take each next intent from a shadow, build the target
 * themselves (directly or through MySpaceTestSupport.open), and hand results back with
 * receiveResult. The server is reset once for the class, screens are closed after every test, and
 * background work is awaited with TestSupport.idleUntil polling a condition.
 */
package com.midenix.pelrorel.myspace;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.newUser;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.albumGrid;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.clickCell;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.devicePictures;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.dialog;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.open;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.photoCount;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.signInToMySpace;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.started;
import static com.midenix.pelrorel.myspace.MySpaceTestSupport.tapPickerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.NotifyContract;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;
import com.midenix.pelrorel.one.OneSelectPictureActivity;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog;
import com.midenix.pelrorel.one.myspace.album.OneMySpacePhotoActivity;
import com.midenix.pelrorel.one.myspace.album.OneSpaceEditIconDialog;
import com.midenix.pelrorel.one.myspace.album.OneSpacePhotoDetailActivity;
import com.midenix.pelrorel.one.myspace.editinfo.OneHeightOrWeightSelectActivity;
import com.midenix.pelrorel.one.myspace.editinfo.OneMultiSelectActivity;
import com.midenix.pelrorel.one.myspace.noti.OneSpaceNotifyFragment;
import com.midenix.pelrorel.one.myspace.set.OneSpaceAboutActivity;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetFeedbackActivity;
import com.midenix.pelrorel.one.myspace.signature.OneSpaceEditSignatureActivity;
import com.midenix.pelrorel.one.myspace.uploadimg.OneSpaceUploadImageActivity;
import com.midenix.pelrorel.one.signinlogin.OneMyAdapter;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.view.custome.MyDialogFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/**
 * My space from the my-space page of home, through the app's own screens, against the
 * backend stand-in; each test signs in a new account of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySpaceJobsTest {
    /**
     * Shared by every test of the class; tests read its tables directly to see what the app sent.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestSupport.reset();
    }

    /** Closes the screens and the state a test opened (see MySpaceTestSupport.closeHomes). */
    @After
    public void closeScreens() throws Exception {
        MySpaceTestSupport.closeHomes();
    }

    /**
     * Inserts count photo rows straight into the server's photos table for user. File names cycle
     * over six entries by i % 6, and createTime values are one second apart and increasing.
     */
    private static void addPhotos(JSONObject user, int count) {
        String[] files = {"u1_p1.png", "u1_p2.png", "u2_p1.png", "u3_p1.png", "u3_p2.png", "u4_p1.png"};
        for (int i = 0; i < count; i++) {
            JSONObject p = new JSONObject(true);
            p.put("_id", server.nextId());
            p.put("userId", user.getString("userId"));
            p.put("image", files[i % files.length]);
            p.put("createTime", 1700000000000L + i * 1000L);
            p.put("desc", "photo " + i);
            // The row is added while holding the server's monitor, so this insert does not
            // interleave with other code that synchronizes on the same server.
            synchronized (server) {
                server.table("photos").add(p);
            }
        }
    }

    private static int itemCount(RecyclerView grid) {
        // Zero until an adapter is attached, so idleUntil can poll before the page has loaded
        // anything.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    @Test
    public void albumPreviewGridPagerAndDelete() throws Exception {
        JSONObject me = newUser(0);
        addPhotos(me, 6);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        RecyclerView preview = albumGrid(home.get());
        // add tile + 4 pictures + "more" tile counting the 2 not shown
        TestSupport.idleUntil(() -> itemCount(preview) == 6);
        // Clicking the last tile should start the full album grid for a result.
        clickCell(preview, 5);
        TextView more = (TextView) preview.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.num);
        assertEquals("2", more.getText().toString());

        // The intent is taken from the home activity's shadow. The application-level queue is
        // drained next, so a later started() lookup does not pick up this same intent.
        Intent toGrid = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(OneMySpacePhotoActivity.class.getName(), toGrid.getComponent().getClassName());
        shadowOf(app()).getNextStartedActivity();
        ActivityController<OneMySpacePhotoActivity> gridScreen = Robolectric.buildActivity(OneMySpacePhotoActivity.class, toGrid).setup();
        // The grid title carries the total of 6 photos.
        assertEquals("相册(6)", ((TextView) gridScreen.get().findViewById(R.id.title)).getText().toString());
        RecyclerView grid = (RecyclerView) gridScreen.get().findViewById(R.id.recycler_view);
        // Index 1 is the second photo. The pager gets 1 as its position extra and shows it 1-based
        // as 2 of 6.
        clickCell(grid, 1);

        Intent toPager = shadowOf(gridScreen.get()).getNextStartedActivityForResult().intent;
        shadowOf(app()).getNextStartedActivity();
        assertEquals(1, toPager.getIntExtra("position", -1));
        OneSpacePhotoDetailActivity pager = Robolectric.buildActivity(OneSpacePhotoDetailActivity.class, toPager).setup().get();
        TextView title = (TextView) pager.findViewById(R.id.title);
        assertEquals("相册(2/6)", title.getText().toString());
        // Remembers the _id of the photo at index 1 in the list handed to the pager, to check
        // later that exactly this row left the server.
        long shownId = toPager.<com.midenix.pelrorel.model.response.OneGetUserPhotosResponse.PhotosBean>getParcelableArrayListExtra("data")
                .get(1).get_id();

        pager.findViewById(R.id.delete).performClick();
        // After the delete the pager stays on item 2 of the 5 that remain. The wait covers the
        // server call and the title update.
        TestSupport.idleUntil(() -> "相册(2/5)".equals(title.getText().toString()));
        assertEquals(5, photoCount(server, me.getString("userId")));
        for (Object o : server.table("photos")) {
            assertFalse(((JSONObject) o).getLongValue("_id") == shownId);
        }

        // back: the pager hands the shorter list to the grid, the grid tells the page
        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // Robolectric does not deliver results between activities, so the pager's result code and
        // intent are passed to the grid by hand.
        shadowOf(gridScreen.get()).receiveResult(toPager, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        TestSupport.idleUntil(() -> itemCount(grid) == 5);
        assertEquals("相册(5)", ((TextView) gridScreen.get().findViewById(R.id.title)).getText().toString());
        gridScreen.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gridScreen.get()).getResultCode());
        // After pause and resume the preview's last tile is expected to count 5 - 4 = 1 hidden
        // photo. The poll re-lays the preview on each try so position 5 gets a holder.
        home.pause().resume();
        TestSupport.idleUntil(() -> forceLayout(preview));
    }

    /** Lays the grid out again; answers whether the "more" tile now shows 1. */
    private static boolean forceLayout(RecyclerView grid) {
        // A width of exactly 720 and a height of at most 2000 give the grid room for position 5 to
        // be laid out. findViewHolderForAdapterPosition sees only laid-out holders.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(5);
        // Returns false while position 5 has no holder, so the poll keeps trying instead of
        // throwing.
        return h != null && "1".equals(((TextView) h.itemView.findViewById(R.id.num)).getText().toString());
    }

    /** Opens the picker from the add tile and answers it once its grid shows the device pictures. */
    private static OneSelectPictureActivity openPickerFromAddTile(Activity home) throws Exception {
        // Cell 0 of the preview is the add tile.
        clickCell(albumGrid(home), 0);
        Intent toPicker = started(OneSelectPictureActivity.class);
        // The add tile opens the picker with a limit of 4, where the avatar flow later uses 1.
        assertEquals(4, toPicker.getIntExtra("KEY_SELECTPIC_LIMIT", 0));
        assertEquals(OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT, toPicker.getIntExtra("key_open_selectpic", 0));
        OneSelectPictureActivity picker = Robolectric.buildActivity(OneSelectPictureActivity.class, toPicker).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        TestSupport.idleUntil(() -> grid.getAdapter() instanceof OneMyAdapter);
        return picker;
    }

    private static void tapPicture(OneSelectPictureActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // Builds a fresh cell view from the adapter and clicks it, so the GridView itself never
        // needs a layout.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void addPhotosPickConfirmUploadShowInAlbum() throws Exception {
        // The device pictures come back newest first, matching the picker's order after the camera
        // cell, so cells 1 and 2 are the first two paths.
        List<String> pictures = devicePictures(3);
        JSONObject me = newUser(1);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        OneSelectPictureActivity picker = openPickerFromAddTile(home.get());
        TextView confirm = (TextView) picker.findViewById(R.id.confirm);
        assertEquals("完成  0/4", confirm.getText().toString());
        // cell 0 is the camera; the pictures follow, newest first
        tapPicture(picker, 1);
        tapPicture(picker, 2);
        // The label spacing differs between the empty and the non-empty state; both forms are
        // checked exactly as the screen shows them.
        assertEquals("完成 2/4", confirm.getText().toString());
        // Constants.mSelectedImage is a static list shared across screens, holding the picked
        // paths in tap order.
        assertEquals(pictures.subList(0, 2), Constants.mSelectedImage);

        confirm.performClick();
        assertTrue(picker.isFinishing());
        // Confirming finishes the picker. The upload screen it started is opened here and finishes
        // itself after the upload.
        ActivityController<OneSpaceUploadImageActivity> upload = open(OneSpaceUploadImageActivity.class);
        TestSupport.idleUntil(() -> upload.get().isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The static selection is empty again after the upload, so a later picker starts with
        // nothing picked.
        assertTrue(Constants.mSelectedImage.isEmpty());
        assertEquals(2, photoCount(server, me.getString("userId")));

        // the album on the page shows them (add tile + 2), and the server serves their files
        RecyclerView preview = albumGrid(home.get());
        home.pause().resume();
        TestSupport.idleUntil(() -> itemCount(preview) == 3);
        // Bytes are compared as Arrays.toString strings in sets. The check ignores upload order
        // but needs each picked file's exact bytes to be served back by the server.
        java.util.Set<String> uploaded = new java.util.HashSet<>();
        for (Object o : server.table("photos")) {
            JSONObject p = (JSONObject) o;
            if (me.getString("userId").equals(p.getString("userId"))) {
                uploaded.add(java.util.Arrays.toString(TestSupport.get(server.fileUrl(p.getString("image")))));
            }
        }
        java.util.Set<String> picked = new java.util.HashSet<>();
        for (String path : pictures.subList(0, 2)) {
            picked.add(java.util.Arrays.toString(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        }
        assertEquals(picked, uploaded);
    }

    @Test
    public void pickerStopsAtTheLimitAndUnpicks() throws Exception {
        devicePictures(6);
        JSONObject me = newUser(0);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        // a picker closed before its scan ends shows nothing more
        clickCell(albumGrid(home.get()), 0);
        // This picker is created and destroyed at once, before its scan can finish. Its grid must
        // still have no adapter after the next picker has finished loading.
        OneSelectPictureActivity left = Robolectric.buildActivity(OneSelectPictureActivity.class,
                started(OneSelectPictureActivity.class)).create().destroy().get();
        OneSelectPictureActivity picker = openPickerFromAddTile(home.get());
        assertNull(((GridView) left.findViewById(R.id.id_gridView)).getAdapter());
        TextView confirm = (TextView) picker.findViewById(R.id.confirm);
        // nothing picked: confirm only warns
        confirm.performClick();
        assertFalse(picker.isFinishing());
        // Taps cells 1 to 5. Four are taken and the fifth is refused with the limit toast, because
        // the limit is 4.
        for (int i = 1; i <= 5; i++) {
            tapPicture(picker, i);
        }
        assertEquals(4, Constants.mSelectedImage.size());
        assertEquals("完成 4/4", confirm.getText().toString());
        assertEquals("亲，一次最多选择4张", ShadowToast.getTextOfLatestToast());
        // Tapping an already picked cell unpicks it: 4 - 1 = 3.
        tapPicture(picker, 2);
        assertEquals("完成 3/4", confirm.getText().toString());
        assertEquals(3, Constants.mSelectedImage.size());
    }

    @Test
    public void cameraShotThroughTheFileProviderIsUploaded() throws Exception {
        devicePictures(1);
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // capture intent resolves to a handler.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        JSONObject me = newUser(0);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        OneSelectPictureActivity picker = openPickerFromAddTile(home.get());
        // Cell 0 is the camera cell.
        tapPicture(picker, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture must use request code 4247 and carry an output Uri under the app's
        // FileProvider authority.
        assertEquals(4247, shot.requestCode);
        android.net.Uri output = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pelrorel.dxsp.fileprovider", output.getAuthority());
        // the camera app writes the picture into the file behind that uri (the app's Pictures dir)
        java.io.File[] shots = picker.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertEquals(shots[0].getName(), output.getLastPathSegment());
        // Fills that file with an image from the server's files directory, as a camera would. It
        // then returns RESULT_OK with no data, so the app has to read the picture from the file it
        // created.
        java.nio.file.Files.copy(new java.io.File(BackendServer.DIR, "files/u5_p1.png").toPath(), shots[0].toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        ActivityController<OneSpaceUploadImageActivity> upload = open(OneSpaceUploadImageActivity.class);
        TestSupport.idleUntil(() -> upload.get().isFinishing());
        assertEquals(1, photoCount(server, me.getString("userId")));
    }

    /**
     * Clicks a field on the home page and opens the editor activity that the click started.
     */
    private static ActivityController<OneSpaceEditSignatureActivity> openEditor(Activity home, int id) {
        home.findViewById(id).performClick();
        return open(OneSpaceEditSignatureActivity.class);
    }

    @Test
    public void nicknameAndSelfIntroGoToServerAndPage() throws Exception {
        JSONObject me = newUser(0);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        ActivityController<OneSpaceEditSignatureActivity> nickEditor = openEditor(home.get(), R.id.myspace_nickname);
        assertEquals("修改昵称", ((TextView) nickEditor.get().findViewById(R.id.title)).getText().toString());
        EditText text = (EditText) nickEditor.get().findViewById(R.id.edittext);
        // Eleven characters are typed but seven are kept. The counter then reads 7/7.
        text.setText("新的名字123456");
        // cut at 7 for a nickname
        assertEquals("新的名字123", text.getText().toString());
        assertEquals("7/7", ((TextView) nickEditor.get().findViewById(R.id.text_num)).getText().toString());
        // The surrounding spaces are expected to be trimmed: both the server row and the app's
        // user view get the bare name.
        text.setText("  小明  ");
        nickEditor.get().findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> nickEditor.get().isFinishing());
        // Reads the saved nickname from me, which the test expects to reflect the server's stored
        // user row.
        assertEquals("小明", me.getString("nickName"));
        assertEquals("小明", MyApplication.getInstance().getUserView().getNickName());
        TextView nickOnPage = (TextView) home.get().findViewById(R.id.myspace_nickname);
        TestSupport.idleUntil(() -> "小明".equals(nickOnPage.getText().toString()));

        ActivityController<OneSpaceEditSignatureActivity> signEditor = openEditor(home.get(), R.id.myspace_sign);
        assertEquals("自我介绍", ((TextView) signEditor.get().findViewById(R.id.title)).getText().toString());
        ((EditText) signEditor.get().findViewById(R.id.edittext)).setText("喜欢爬山和咖啡");
        signEditor.get().findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> signEditor.get().isFinishing());
        assertEquals("喜欢爬山和咖啡", me.getString("sign"));
        TextView signOnPage = (TextView) home.get().findViewById(R.id.myspace_sign);
        TestSupport.idleUntil(() -> "喜欢爬山和咖啡".equals(signOnPage.getText().toString()));
    }

    @Test
    public void emptyTextIsRefusedAndUnchangedTextJustLeaves() throws Exception {
        JSONObject me = newUser(1);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        // Request count before the edits, so only requests made afterwards are inspected.
        int requests = server.requests().size();

        // unchanged: back leaves at once, nothing sent
        ActivityController<OneSpaceEditSignatureActivity> editor = openEditor(home.get(), R.id.myspace_nickname);
        editor.get().onBackPressed();
        assertTrue(editor.get().isFinishing());

        // empty (blank) text: refused with a message, nothing sent, the screen stays
        ActivityController<OneSpaceEditSignatureActivity> blank = openEditor(home.get(), R.id.myspace_sign);
        ((EditText) blank.get().findViewById(R.id.edittext)).setText("   ");
        blank.get().findViewById(R.id.save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.get().isFinishing());
        // blank text: back leaves without asking
        blank.get().onBackPressed();
        assertTrue(blank.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither update endpoint appears among the requests made since that count was taken.
        assertFalse(server.requests().subList(requests, server.requests().size()).contains("/space/updateUserSign.dx"));
        assertFalse(server.requests().subList(requests, server.requests().size()).contains("/space/updateUserInfo.dx"));

        // changed text: back asks; "not now" leaves without saving
        ActivityController<OneSpaceEditSignatureActivity> changed = openEditor(home.get(), R.id.myspace_sign);
        ((EditText) changed.get().findViewById(R.id.edittext)).setText("hello");
        changed.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is shown asynchronously, hence the looper idle before looking it up.
        OneSpaceTwoBtnDialog ask = dialog(changed.get().getSupportFragmentManager(), OneSpaceTwoBtnDialog.class);
        assertNotNull(ask);
        ask.getView().findViewById(R.id.negative).performClick();
        assertTrue(changed.get().isFinishing());
        // Choosing the negative button leaves the server's sign as the empty string.
        assertEquals("", me.getString("sign"));
    }

    @Test
    public void occupationSavedOnServerAndUserView() throws Exception {
        JSONObject me = newUser(0);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        home.get().findViewById(R.id.myspace_occupation).performClick();
        OneMultiSelectActivity screen = open(OneMultiSelectActivity.class).get();
        TextView value = (TextView) screen.findViewById(R.id.tv_occupation);
        assertEquals("学生", value.getText().toString());
        // Moving the picker one row down selects occupation id 2, and both the id and the name
        // must be saved.
        tapPickerRow(screen.findViewById(R.id.user_picker_occupation), 1);
        assertEquals("工程师", value.getText().toString());
        screen.findViewById(R.id.save_info).performClick();
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals(2, me.getIntValue("occupationId"));
        assertEquals("工程师", me.getString("occupation"));
        assertEquals("工程师", MyApplication.getInstance().getUserView().getOccupation());
        home.pause().resume();
        TextView onPage = (TextView) home.get().findViewById(R.id.myspace_occupation);
        TestSupport.idleUntil(() -> onPage.getText().toString().contains("工程师"));
    }

    @Test
    public void backWithAChangeAsksAndSavesFromTheDialog() throws Exception {
        JSONObject me = newUser(1);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);

        // education: back with a change -> two-button dialog -> save
        home.get().findViewById(R.id.myspace_education).performClick();
        OneMultiSelectActivity education = open(OneMultiSelectActivity.class).get();
        // Two rows down from the start selects education id 3.
        tapPickerRow(education.findViewById(R.id.user_picker_occupation), 2);
        assertEquals("本科", ((TextView) education.findViewById(R.id.tv_occupation)).getText().toString());
        education.findViewById(R.id.edit_occupation_nav_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OneSpaceTwoBtnDialog ask = dialog(education.getSupportFragmentManager(), OneSpaceTwoBtnDialog.class);
        assertNotNull(ask);
        ask.getView().findViewById(R.id.positive).performClick();
        TestSupport.idleUntil(education::isFinishing);
        assertEquals("本科", me.getString("education"));
        assertEquals(3, me.getIntValue("educationId"));

        // height (a woman: 150-175, 160 when unset): back -> "是否保存" -> 是
        home.get().findViewById(R.id.myspace_height).performClick();
        OneHeightOrWeightSelectActivity height = open(OneHeightOrWeightSelectActivity.class).get();
        TextView shown = (TextView) height.findViewById(R.id.edit_info_content);
        // 160 is shown for an unset height, and one row back gives 159.
        assertEquals("160cm", shown.getText().toString());
        tapPickerRow(height.findViewById(R.id.edit_info_select1), -1);
        assertEquals("159cm", shown.getText().toString());
        height.findViewById(R.id.edit_info_nav_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyDialogFragment save = dialog(height.getSupportFragmentManager(), MyDialogFragment.class);
        assertNotNull(save);
        save.getView().findViewById(R.id.mydialog_confirm_btn).performClick();
        TestSupport.idleUntil(height::isFinishing);
        assertEquals(159, me.getIntValue("height"));
        // The height screen finishes with result code 4420 and returns the chosen value in
        // KEY_SELECT_VALUE.
        assertEquals(4420, shadowOf(height).getResultCode());
        assertEquals(159, shadowOf(height).getResultIntent().getIntExtra("KEY_SELECT_VALUE", 0));
        home.pause().resume();
        TextView heightOnPage = (TextView) home.get().findViewById(R.id.myspace_height);
        TestSupport.idleUntil(() -> heightOnPage.getText().toString().contains("159cm"));

        // weight: back -> 否 leaves without saving
        home.get().findViewById(R.id.myspace_weight).performClick();
        OneHeightOrWeightSelectActivity weight = open(OneHeightOrWeightSelectActivity.class).get();
        tapPickerRow(weight.findViewById(R.id.edit_info_select1), 1);
        weight.findViewById(R.id.edit_info_nav_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(weight.getSupportFragmentManager(), MyDialogFragment.class).getView()
                .findViewById(R.id.mydialog_cancel_btn).performClick();
        assertTrue(weight.isFinishing());
        // Weight was never saved, so the server row still reads 0.
        assertEquals(0, me.getIntValue("weight"));
    }

    @Test
    public void avatarPickedCroppedUploaded() throws Exception {
        devicePictures(2);
        JSONObject me = newUser(0);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        home.get().findViewById(R.id.myspace_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OneSpaceEditIconDialog iconDialog = dialog(home.get().getSupportFragmentManager(), OneSpaceEditIconDialog.class);
        assertNotNull(iconDialog);
        iconDialog.getView().findViewById(R.id.positive).performClick();
        Intent toPicker = started(OneSelectPictureActivity.class);
        // The avatar flow allows a single picture, hides the confirm button, and finishes the
        // picker as soon as a picture is tapped.
        assertEquals(1, toPicker.getIntExtra("KEY_SELECTPIC_LIMIT", 0));
        OneSelectPictureActivity picker = Robolectric.buildActivity(OneSelectPictureActivity.class, toPicker).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        TestSupport.idleUntil(() -> grid.getAdapter() instanceof OneMyAdapter);
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.confirm).getVisibility());
        // Position 2 is the second picture after the camera cell.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertTrue(picker.isFinishing());

        // crop -> ImageCropEvent("10") -> the page uploads it as the avatar
        TestSupport.idleUntil(() -> me.getString("userIcon").startsWith("up_")
                && server.fileUrl(me.getString("userIcon")).equals(MyApplication.getInstance().getUserView().getUserIcon()));
        byte[] served = TestSupport.get(server.fileUrl(me.getString("userIcon")));
        // The first two bytes of the served avatar must be 0xFF 0xD8, which begin a JPEG file.
        assertTrue(served.length > 2 && (served[0] & 0xff) == 0xFF && (served[1] & 0xff) == 0xD8);
    }

    @Test
    public void settingsVersionFeedbackAbout() throws Exception {
        JSONObject me = newUser(1);
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        home.get().findViewById(R.id.myspace_settings).performClick();
        OneSpaceSetActivity settings = open(OneSpaceSetActivity.class).get();
        assertEquals("V" + ToolsUtil.getVersion(), ((TextView) settings.findViewById(R.id.version)).getText().toString());
        // Both the computed version and the literal V1.0.3 must match, tying the test to this
        // build's version.
        assertEquals("V1.0.3", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        settings.findViewById(R.id.feedback).performClick();
        OneSpaceSetFeedbackActivity feedback = open(OneSpaceSetFeedbackActivity.class).get();
        // Saving with an empty text box only produces the empty-content toast.
        feedback.findViewById(R.id.save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edittext)).setText("照片上传很方便");
        feedback.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(feedback::isFinishing);
        // The feedback table is appended to, so its last row is the one just sent.
        JSONObject last = server.table("feedback").getJSONObject(server.table("feedback").size() - 1);
        assertEquals(me.getString("userId"), last.getString("userId"));
        assertEquals("照片上传很方便", last.getString("content"));

        settings.findViewById(R.id.about).performClick();
        OneSpaceAboutActivity about = open(OneSpaceAboutActivity.class).get();
        assertEquals("V1.0.3", ((TextView) about.findViewById(R.id.space)).getText().toString());
    }

    /**
     * Builds an unread notice to me from sender 501 in group type 0. lifeTime is an absolute time
     * in milliseconds as a string: the expired notice below gets now minus 1000.
     */
    private static NotifyCommonObj notice(String me, String msgId, String type, long sendTime, String lifeTime) {
        NotifyCommonObj n = new NotifyCommonObj();
        n.setMsgId(msgId);
        n.setIdtype(type);
        n.setTitle("看过你");
        n.setContent("有人看过你");
        n.setGroupType(0);
        n.setSendId("501");
        n.setToUserId(me);
        n.setIsRead(0);
        n.setSendTime(sendTime);
        n.setLifeTime(lifeTime);
        return n;
    }

    @Test
    public void notificationsListCountsMarkReadExpiry() throws Exception {
        JSONObject me = newUser(1);
        JSONObject other = newUser(0);
        String myId = me.getString("userId");
        ActivityController<OneHomeActivity> home = signInToMySpace(me);
        // Waits until the server reports this user online, so a notice pushed later can reach the
        // app.
        TestSupport.idleUntil(() -> server.online(myId));
        // an expired notice is already stored
        NotifyContract.insert(app(), notice(myId, "old1", "1", System.currentTimeMillis() - 60_000,
                String.valueOf(System.currentTimeMillis() - 1000)));

        home.get().findViewById(R.id.home_tab_notify).performClick();
        // The notify tab's fragment is registered under the tag tab2.
        OneSpaceNotifyFragment fragment = (OneSpaceNotifyFragment) home.get().getSupportFragmentManager().findFragmentByTag("tab2");
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.praise_noti_new_recyclerview);
        // header + footer, the expired notice deleted
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // With the expired notice gone, no unread notices remain.
        assertEquals(0, NotifyContract.findCountByReadState(app(), "0", ""));

        // another user (on another device) opens my detail: the stand-in pushes a "look" notice,
        // IMConnect stores it and the list reloads
        JSONObject login = com.alibaba.fastjson.JSON.parseObject(TestSupport.post("/v1/login.dx",
                "account=" + other.getString("userId") + "&password=secret1"));
        // The other user's token from the login response makes this request count as coming from
        // that user.
        TestSupport.post("/v1/getUserDetail.dx", "userId=" + other.getString("userId")
                + "&token=" + login.getString("token") + "&toUserId=" + myId);
        // Header, the new notice and footer make three items.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        NotifyCommonObj stored = NotifyContract.findAllByGroupType(app(), "0", 50).get(0);
        // The stored notice has type 2 and carries the viewer's nickname.
        assertEquals("2", stored.getIdtype());
        assertEquals(other.getString("nickName"), stored.getSendUserNickName());
        View header = fragment.getView().findViewById(R.id.tv_look_unread);
        TestSupport.idleUntil(() -> header.getVisibility() == View.VISIBLE);
        assertEquals("+1", ((TextView) header).getText().toString());
        TextView markRead = (TextView) fragment.getView().findViewById(R.id.tv_set_readed);
        TestSupport.idleUntil(() -> markRead.getVisibility() == View.VISIBLE);

        // Marking read should clear every unread notice, hide the mark-read control, and raise the
        // read count for looks to 1.
        markRead.performClick();
        TestSupport.idleUntil(() -> NotifyContract.findCountByReadState(app(), "0", "") == 0);
        assertEquals(View.GONE, markRead.getVisibility());
        TextView lookRead = (TextView) fragment.getView().findViewById(R.id.tv_look_readed);
        TestSupport.idleUntil(() -> "1".equals(lookRead.getText().toString()) && header.getVisibility() == View.GONE);
        // home closed: the page no longer observes new notices
        home.pause().stop().destroy();
        // After destroy, the content resolver has no observer left for
        // NotifyContract.INSERT_NOTIFY.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(NotifyContract.INSERT_NOTIFY).isEmpty());
    }
}
