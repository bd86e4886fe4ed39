/*
 * Shows one album photo: the image loaded from its path and its creation time as a year/month/day
 * date. The photo arrives as the "photo" argument set by createAlbumFragment and is read in
 * onViewCreated, after the layout has been inflated.
 */
package com.midenix.pelrorel.one.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.net.image.ImageLoader;
import com.flyup.ui.fragment.BaseFragment;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OneDetailAlbumFragment extends BaseFragment {
    private ImageView pictureView;
    private TextView showText;
    private TextView dateText;
    private OneGetUserPhotosResponse.PhotosBean photo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_detail_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // This assumes the "photo" argument was set, as createAlbumFragment does. Without it,
        // bundle or photo is null and the calls below throw.
        photo = (OneGetUserPhotosResponse.PhotosBean) bundle.get("photo");

        pictureView = (ImageView) view.findViewById(R.id.detail_album_picture);
        ImageLoader.load(pictureView, photo.getImagePath());

        showText = (TextView) view.findViewById(R.id.detail_album_show);

        dateText = (TextView) view.findViewById(R.id.detail_album_date);
        // createTime is treated as milliseconds since the epoch, as the Date(long) constructor
        // expects, and is formatted in the device's default time zone.
        dateText.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(photo.getCreateTime())));
    }

    /**
     * Puts the photo into the fragment's arguments, which Android keeps and restores when it
     * recreates the fragment.
     */
    public static OneDetailAlbumFragment createAlbumFragment(OneGetUserPhotosResponse.PhotosBean photo) {
        OneDetailAlbumFragment oneDetailAlbumFragment = new OneDetailAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", photo);
        oneDetailAlbumFragment.setArguments(bundle);
        return oneDetailAlbumFragment;
    }
}
