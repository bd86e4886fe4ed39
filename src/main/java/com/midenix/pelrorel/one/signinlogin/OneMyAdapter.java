/*
 * Grid of the picture picker. Cell 0 opens the camera, and each later cell shows one picture from
 * dir. Taps change the shared Constants.mSelectedImage, and each cell redraws from it. With a
 * limit of 1, a tap picks that picture alone, starts cropping tagged with mode, and asks the
 * screen to close. With a larger limit, taps toggle pictures up to the limit and report the new
 * count through the listener.
 */
package com.midenix.pelrorel.one.signinlogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IntentUtils;

import java.util.List;

/**
 * The picture picker's grid: a camera cell first, then the pictures of one folder. A tap picks or
 * unpicks a picture in Constants.mSelectedImage (up to the limit); with a limit of 1 the picked
 * picture goes straight to cropping, tagged with the open mode.
 */
public class OneMyAdapter extends BaseAdapter {

    /** What the picker screen does for the grid. */
    public interface MyAdapterListener {
        void startCamera();

        /** The limit is reached. */
        void showToast();

        void setNumText(int count);

        void closeActivity();
    }

    private final Context context;
    private final List<String> names;
    private final int layoutId;
    private final String dir;
    /**
     * The largest number of picked pictures. A value of 1 switches to the single-pick crop mode.
     */
    private final int limit;
    /**
     * Passed to cropping as a string, so IntentUtils.cropImage receives mode + "".
     */
    private final int mode;
    private MyAdapterListener listener;

    public OneMyAdapter(Context context, List<String> names, int layoutId, String dir, int limit, int mode) {
        this.context = context;
        this.names = names;
        this.layoutId = layoutId;
        this.dir = dir;
        this.limit = limit;
        this.mode = mode;
    }

    public void setMyAdapterListener(MyAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One more than the number of names, for the camera cell. A null name list still leaves
        // the camera cell.
        return (names == null ? 0 : names.size()) + 1;
    }

    /** Null for the camera cell, else the picture's full path. */
    @Override
    public String getItem(int position) {
        // Cell 0 is the camera, so names are shifted by one. For example, position 3 gives dir +
        // "/" + names.get(2).
        return position == 0 ? null : dir + "/" + names.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.id_item_image);
        ImageView select = (ImageView) view.findViewById(R.id.id_item_select);
        final String path = getItem(position);
        if (path == null) {
            image.setImageResource(R.drawable.one_select_picture_camera);
            // The cell may be recycled from a picked picture, so its darkening filter is cleared.
            // Its click listener is replaced as well.
            image.setColorFilter(null);
            select.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.startCamera();
                    }
                }
            });
            return view;
        }
        ImageLoader.load(image, "file://" + path, R.drawable.one_space_photo_default_bg);
        // The tick and the darkening come from the shared selection, so a picture picked earlier
        // or elsewhere shows as picked when its cell is drawn.
        showPicked(image, select, path);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPictureClick(path);
                // Only this cell is redrawn after a tap. The count reaches the screen through
                // setNumText.
                showPicked(image, select, path);
            }
        });
        return view;
    }

    private void showPicked(ImageView image, ImageView select, String path) {
        boolean picked = Constants.mSelectedImage.contains(path);
        // The tick box is hidden in single-pick mode, since a tap there leaves the screen at once.
        select.setVisibility(limit == 1 ? View.GONE : View.VISIBLE);
        select.setImageResource(picked ? R.drawable.one_select_picture_checked : R.drawable.one_select_picture_unchecked);
        if (picked) {
            // The picked picture is darkened with a half-transparent black filter.
            image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            image.setColorFilter(null);
        }
    }

    final void onPictureClick(String path) {
        if (limit == 1) {
            // Single pick replaces the whole shared selection with this path before cropping. The
            // selection therefore always holds exactly one path here.
            Constants.mSelectedImage.clear();
            Constants.mSelectedImage.add(path);
            IntentUtils.cropImage((Activity) context, path, false, mode + "");
            if (listener != null) {
                listener.closeActivity();
            }
            return;
        }
        // A picked picture is always removable, even when the limit is reached.
        if (Constants.mSelectedImage.contains(path)) {
            Constants.mSelectedImage.remove(path);
        } else if (Constants.mSelectedImage.size() >= limit) {
            if (listener != null) {
                listener.showToast();
            }
            return;
        } else {
            Constants.mSelectedImage.add(path);
        }
        if (listener != null) {
            // Reached after an add or a removal, never after a refused tap, so the count shown
            // matches the selection.
            listener.setNumText(Constants.mSelectedImage.size());
        }
    }
}
