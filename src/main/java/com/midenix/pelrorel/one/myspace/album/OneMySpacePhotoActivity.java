/*
 * Shows a four-column grid of photos received as the "data" list extra, with the count in the
 * title. Tapping a photo opens OneSpacePhotoDetailActivity for a result, passing the whole list
 * and the tapped position. When that screen returns a list, it replaces the shown one, the title
 * and grid refresh, and modified is set. On back, a set modified flag becomes RESULT_OK for
 * whoever started this activity.
 */
package com.midenix.pelrorel.one.myspace.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.one.OneBaseActivity;

import java.util.ArrayList;

public class OneMySpacePhotoActivity extends OneBaseActivity {

    /**
     * This request code is used for every launch here: OneSpacePhotoView opens this screen and the
     * picker with it, and this screen opens the detail screen with it.
     */
    public static final int MY_SPACE_PHOTO_SELECT = 0x1122;

    private PhotoAdapter adapter;
    private ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;
    private boolean modified;//相册有改动的标志
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_my_space_photo_activity);
        // The caller must supply the list, because its size is read on the next lines with no null
        // check.
        photos = getIntent().getParcelableArrayListExtra("data");
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("相册(" + photos.size() + ")");
        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        adapter = new PhotoAdapter();
        view.setLayoutManager(manager);
        view.setAdapter(adapter);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (modified) {//相册有改动，当从该界面返回时，改动结果应生效
            // The result intent carries no list. It only signals that the album changed.
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    public void onSend(View view) {
        UIUtils.showToast("send");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The detail screen sets a data intent only when its photo
        // count changed, so a plain back leaves data null and modified false.
        if (requestCode == MY_SPACE_PHOTO_SELECT) {
            if (data != null) {
                photos = data.getParcelableArrayListExtra("data");
                titleView.setText("相册(" + photos.size() + ")");
                adapter.notifyDataSetChanged();
                modified = true;
            }
        }
    }

    final class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoHolder holder = (PhotoHolder) viewHolder;
            OneGetUserPhotosResponse.PhotosBean photo = photos.get(position);
            ImageLoader.load(holder.image, photo.getImagePath(), R.drawable.one_space_photo_default_bg
                    , R.drawable.one_space_photo_default_bg);

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_space_my_photo_item, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public final int getItemCount() {
            // With no list, the grid shows nothing.
            return photos == null ? 0 : photos.size();
        }
    }

    final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        public PhotoHolder(View v) {
            super(v);
            image = (ImageView) v;
            image.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(OneMySpacePhotoActivity.this, OneSpacePhotoDetailActivity.class);
            intent.putParcelableArrayListExtra("data", photos);
            // The holder's current adapter position becomes the detail screen's starting page.
            intent.putExtra("position", this.getAdapterPosition());
            startActivityForResult(intent, MY_SPACE_PHOTO_SELECT);
        }
    }
}
