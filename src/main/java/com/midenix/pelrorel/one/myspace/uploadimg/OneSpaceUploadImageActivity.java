/*
 * Uploads the selected pictures to the user's album on the server and shows them in a grid while
 * it works. onCreate copies the shared selection into paths and then calls upload(). upload()
 * sends only the pictures after the uploaded counter. The presenter answers through
 * onUploadPictureSuccess or onUploadPictureFail. A failure adds the count the presenter reports to
 * the counter and shows the retry link, which calls upload() again with the pictures that are
 * still left.
 */
package com.midenix.pelrorel.one.myspace.uploadimg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.myspace.Event.OneRefreshSpaceDataEvent;
import com.midenix.pelrorel.presenter.SelectPicturePresenter;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.ISelectPictureView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the pictures picked in the picture picker (Constants.mSelectedImage) to my album on the
 * server. When all are stored it clears the selection, asks my space to reload and closes; after a
 * failure the rest can be sent again.
 */
public class OneSpaceUploadImageActivity extends OneBaseActivity implements ISelectPictureView {

    /**
     * A copy of Constants.mSelectedImage, filled only in onCreate. The grid and every upload
     * attempt read this copy, so later changes to the shared selection do not reach this screen.
     */
    private final List<String> paths = new ArrayList<>();
    /** How many of paths the server has stored. */
    private int uploaded;
    private SelectPicturePresenter presenter;
    private TextView statusText;
    private TextView retryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_space_upload_image_activity);
        paths.addAll(Constants.mSelectedImage);
        statusText = (TextView) findViewById(R.id.upload_status);
        retryText = (TextView) findViewById(R.id.upload_retry);
        GridView grid = (GridView) findViewById(R.id.upload_grid);
        grid.setAdapter(new PictureAdapter());
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        presenter = new SelectPicturePresenter(this);
        // The empty check runs after the views and the presenter exist. With nothing selected the
        // screen shows a toast, closes, and returns before upload() is ever called.
        if (paths.isEmpty()) {
            UIUtils.showToast("您还未选择图片");
            finish();
            return;
        }
        upload();
    }

    private void upload() {
        retryText.setVisibility(View.GONE);
        // The status shows how many are already stored before this attempt starts. On a retry
        // after 2 of 5, it reads 2/5.
        statusText.setText("正在上传 " + uploaded + "/" + paths.size());
        DialogUtils.showProgressDialog(this, "正在上传...");
        // Only the tail that is not yet stored is sent. With 5 paths and uploaded at 2, subList(2,
        // 5) sends the last 3. The sublist is a view over paths, which changes only in onCreate.
        presenter.uploadPictures(paths.subList(uploaded, paths.size()));
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onUploadPictureSuccess() {
        DialogUtils.closeProgressDialog();
        // Success covers the whole tail that was sent, so the counter jumps to the full size
        // instead of adding a count.
        uploaded = paths.size();
        statusText.setText("已上传 " + uploaded + "/" + paths.size());
        UIUtils.showToastSafe("上传成功");
        // The shared selection is cleared only on success. After a failure, the selection still
        // holds every picture.
        Constants.mSelectedImage.clear();
        EventBus.getDefault().post(new OneRefreshSpaceDataEvent(2));
        finish();
    }

    @Override
    public void onUploadPictureFail() {
        DialogUtils.closeProgressDialog();
        // The presenter's count for this attempt is added to the earlier total, so the next retry
        // starts after it. For example, 0 stored before plus 2 now gives 2/5, and the retry sends
        // the last 3.
        uploaded += presenter.getUploadedCount();
        statusText.setText("已上传 " + uploaded + "/" + paths.size() + "，上传失败");
        retryText.setVisibility(View.VISIBLE);
        UIUtils.showToastSafe("上传失败");
    }

    final class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is. A new cell's root view from the item layout must
            // be an ImageView for the cast to hold.
            ImageView image = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.one_space_my_photo_item, parent, false));
            ImageLoader.load(image, "file://" + getItem(position), R.drawable.one_space_photo_default_bg);
            return image;
        }
    }
}
