package com.midenix.pelrorel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.response.Step0Reponse;
import com.midenix.pelrorel.one.OneSelectPictureActivity;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.detail.OneDetailActivity;
import com.midenix.pelrorel.one.detail.OneDetailBean;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.myspace.Event.ImageCropEvent;
import com.midenix.pelrorel.one.signinlogin.OneRegistActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Starts the app's screens with the extras they read.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";
    /** The longest side of a cropped picture, in pixels. */
    private static final int CROP_SIZE = 720;

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The detail screen stepping through users ("userIds"). */
    public static void startDetailActivity(Context context, ArrayList<OneDetailBean> users) {
        Intent intent = new Intent(context, OneDetailActivity.class);
        intent.putParcelableArrayListExtra("userIds", users);
        start(context, intent, 0);
    }

    /** The chat of an inbox conversation ("key_inbox"); its result comes back to the fragment. */
    public static void toChat(Fragment fragment, MessageInboxBean inbox, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OneChatNewActivity.class);
        intent.putExtra("key_inbox", inbox);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The chat with a user ("key_inbox" made from the user; "from" names where it was opened). */
    public static void toChat(Context context, String userId, String icon, String nickName, String from) {
        MessageInboxBean inbox = new MessageInboxBean();
        inbox.setUserId(userId);
        inbox.setReceiveIcon(icon);
        inbox.setNickName(nickName);
        Intent intent = new Intent(context, OneChatNewActivity.class);
        intent.putExtra("key_inbox", inbox);
        if (from != null) {
            intent.putExtra("from", from);
        }
        start(context, intent, 0);
    }

    /** The inbox (home's message tab), where the fans' conversations are listed. */
    public static void toMyFansFolder(Context context, int type, String from) {
        Intent intent = new Intent(context, OneHomeActivity.class);
        intent.putExtra("tab", OneHomeActivity.TAB_MESSAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent, 0);
    }

    /** The profile editing: home's my-space tab. */
    public static void toEditInfo(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), OneHomeActivity.class);
        intent.putExtra("tab", OneHomeActivity.TAB_MYSPACE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }

    /** The registration screen, with the server's step0 answer ("step0", may be null). */
    public static void toFullInfoV2(Activity activity, Object unused, Step0Reponse step0) {
        Intent intent = new Intent(activity, OneRegistActivity.class);
        intent.putExtra("step0", step0);
        activity.startActivity(intent);
    }

    /**
     * The picture picker: up to limit pictures ("KEY_SELECTPIC_LIMIT"), in openMode
     * ("key_open_selectpic"), for a result with requestCode when above 0.
     */
    public static void toSelectPic(Context context, int limit, int openMode, int requestCode) {
        Intent intent = new Intent(context, OneSelectPictureActivity.class);
        intent.putExtra("KEY_SELECTPIC_LIMIT", limit);
        intent.putExtra("key_open_selectpic", openMode);
        start(context, intent, requestCode);
    }

    /**
     * Crops a picture for the screen that opened the picker: a square cut from its centre, or the
     * whole picture when keepShape, at most CROP_SIZE pixels a side, written as a JPEG file; then
     * an ImageCropEvent with that file and from is posted on the main thread.
     */
    public static void cropImage(Activity activity, String path, boolean keepShape, String from) {
        crop(activity, path, keepShape, from);
    }

    /**
     * Crops a picture as a square cut from its centre (see the other overload). The crop runs in
     * this process, so it answers with the ImageCropEvent, not with a result for requestCode.
     */
    public static void cropImage(Activity activity, String path, int requestCode, String from) {
        crop(activity, path, false, from);
    }

    private static void crop(Activity activity, final String path, final boolean keepShape, final String from) {
        final File dir = new File(activity.getCacheDir(), "crop");
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final String out = cropToFile(path, keepShape, dir);
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (out == null) {
                            UIUtils.showToast("图片处理失败");
                            return;
                        }
                        ImageCropEvent event = new ImageCropEvent(out);
                        event.from = from;
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    private static String cropToFile(String path, boolean keepShape, File dir) {
        Bitmap source;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot read " + path, e);
            return null;
        }
        if (source == null) {
            LogUtil.e(TAG, "cannot decode " + path);
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int side = Math.min(w, h);
        Bitmap cut = keepShape ? source : Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
        float scale = Math.min(1f, (float) CROP_SIZE / Math.max(cut.getWidth(), cut.getHeight()));
        Bitmap result = scale < 1f
                ? Bitmap.createScaledBitmap(cut, Math.round(cut.getWidth() * scale), Math.round(cut.getHeight() * scale), true)
                : cut;
        dir.mkdirs();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot write " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
