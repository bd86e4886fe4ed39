/*
 * Displays one photo page. getNewInstance stores the bean in the arguments, and onViewCreated
 * reads it back to load the image, show the description, and show the creation time through
 * TimeUtil.getRoughDate. Without arguments the views stay empty.
 */
package com.midenix.pelrorel.one.myspace.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.util.TimeUtil;

public class OneSpacePhotoDetailFragment extends Fragment {

    /**
     * Passing the bean through the arguments rather than a field lets the framework restore it
     * when it re-creates the fragment.
     */
    public static OneSpacePhotoDetailFragment getNewInstance(OneGetUserPhotosResponse.PhotosBean photosBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", photosBean);
        OneSpacePhotoDetailFragment fragment = new OneSpacePhotoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_space_photo_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView time = (TextView) view.findViewById(R.id.time);
        if (getArguments() != null) {
            // A non-null bundle is assumed to hold the bean; it is used without a null check.
            OneGetUserPhotosResponse.PhotosBean photosBean = getArguments().getParcelable("data");
            ImageLoader.load(image, photosBean.getImagePath(), R.drawable.one_space_photo_default_bg
                    , R.drawable.one_space_photo_default_bg);
            content.setText(photosBean.getDesc());
            time.setText(TimeUtil.getRoughDate(photosBean.getCreateTime()));
        }
    }
}
