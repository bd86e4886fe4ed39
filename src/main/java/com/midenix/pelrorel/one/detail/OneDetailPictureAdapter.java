/*
 * Shows up to six photo thumbnails. When there are more than six photos, the sixth cell becomes a
 * "more" tile showing the count of hidden photos. Tapping any cell opens OneDetailAlbumActivity
 * with the full photo list, the tapped position and, once setUserView has been called, the user's
 * icon and nickname. The activity is started for a result with request code 17.
 */
package com.midenix.pelrorel.one.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;

import java.util.ArrayList;

public class OneDetailPictureAdapter extends RecyclerView.Adapter<OneDetailPictureAdapter.ViewHolder> {

    private Context context;
    private ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;
    private UserView userView;

    public OneDetailPictureAdapter(Context context, ArrayList<OneGetUserPhotosResponse.PhotosBean> photosBeans) {
        this.context = context;
        this.photos = photosBeans;
    }

    @Override
    public OneDetailPictureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.one_detail_picture_item_layout, parent, false));
    }

    public void setUserView(UserView userView) {
        this.userView = userView;
    }

    /**
     * The new list appears only after the adapter is notified. A null list is counted as empty.
     */
    public void setPhotos(ArrayList<OneGetUserPhotosResponse.PhotosBean> photos) {
        this.photos = photos;
    }

    /**
     * With 7 photos, the count is 6: positions 0 to 4 show thumbnails and position 5 shows 7 - 5 =
     * 2. With exactly 6 photos, all six are thumbnails, because the tile needs more than six.
     */
    @Override
    public void onBindViewHolder(OneDetailPictureAdapter.ViewHolder holder, final int position) {
        if (position > 4 && photos.size() > 6) {
                holder.picture.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.moreNum.setText("" + (photos.size() - 5));
        } else {
            OneGetUserPhotosResponse.PhotosBean photosBean = photos.get(position);
            holder.picture.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            ImageLoader.load(holder.picture, photosBean.getSmallImagePath(), R.drawable.one_portrait_rect_default);
        }
        // The click reads the photos field at tap time, so the album receives any list set later
        // through setPhotos. The "more" tile passes index 5.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                Intent intent = new Intent(v.getContext(), OneDetailAlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("album", photos);
                bundle.putInt("index", position);
                if (userView != null) {
                    bundle.putString("userIcon", userView.getUserIcon());
                    bundle.putString("nickName", userView.getNickName());
                }
                // v.getContext() must be an Activity, since it is cast to one to start the album.
                intent.putExtras(bundle);
                ((Activity) v.getContext()).startActivityForResult(intent, 17);
            }
        });
    }

    /**
     * Null photos give 0 items; otherwise the count is capped at 6.
     */
    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size() > 6 ? 6 : photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView picture;
        public RelativeLayout moreLayout;
        public TextView moreNum;

        public ViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.detail_picture_item_picture);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.detail_picture_more_layout);
            moreNum = (TextView) itemView.findViewById(R.id.detail_picture_more_num);
        }
    }
}
