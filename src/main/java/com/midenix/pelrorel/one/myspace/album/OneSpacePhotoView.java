/*
 * A custom LinearLayout that shows a three-column album preview: an add-photo cell first, then up
 * to five photo cells, built from the list given to setPhotoData. items always starts with an
 * empty placeholder bean at index 0, so positions match view types: 0 is the add cell, 5 is the
 * "more" cell, and the rest are images. Tapping an image or the more cell starts
 * OneMySpacePhotoActivity for a result through the hosting Activity, passing the full list. The
 * add cell opens the picker with the same request code. Refreshing after a result needs another
 * setPhotoData call.
 */
package com.midenix.pelrorel.one.myspace.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class OneSpacePhotoView extends LinearLayout{

    /**
     * These are view types chosen by position in getItemViewType.
     */
    public static final int FIRST = 1;
    public static final int MID = 2;
    public static final int END = 3;
    public static final String KEY_DATA = "data";

    private ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;//获取所有相册图片
    private List<OneGetUserPhotosResponse.PhotosBean> items;//获取相册预览图片
    private PreviewAdapter adapter;
    private FragmentActivity activity;

    public OneSpacePhotoView(Context context) {
        super(context);
        initView(context);
    }

    public OneSpacePhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OneSpacePhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.one_space_photo_item, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);//禁止嵌套滑动
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {//设置每项的间距
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 6dp above it and 6dp to its right, with nothing on the left or
                // bottom.
                outRect.set(0, UIUtils.dip2px(6), UIUtils.dip2px(6), 0);
            }
        });
        // The placeholder reserves position 0 for the add cell before setPhotoData runs, so the
        // grid first shows the add button alone.
        items = new ArrayList<>();
        items.add(new OneGetUserPhotosResponse.PhotosBean());
        adapter = new PreviewAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setPhotoData(List<OneGetUserPhotosResponse.PhotosBean> photoData) {
        // This is a raw cast, so a List that is not an ArrayList throws ClassCastException. The
        // same list object is kept and later put into launch intents.
        photos = (ArrayList) photoData;
        // A null list leaves the current items as they are.
        if (photos != null) {
            items.clear();
            items.add(new OneGetUserPhotosResponse.PhotosBean());//add addPhoto Section
            // At most five photos follow the placeholder, so items has at most six entries.
            // Example: 8 photos give the placeholder plus photos 0 to 4.
            if (photos.size() >= 5) {
                items.addAll(photos.subList(0, 5));
            } else {
                items.addAll(photos);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    final class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * One inflater is built from the view's context and reused for every holder.
         */
        LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public final int getItemViewType(int position) {
            // Position 5 exists only with five or more photos. Its slot becomes the "more" cell
            // instead of showing the fifth photo.
            int type = MID;
            if (position == 0) {
                type = FIRST;
            } else if (position == 5) {
                type = END;
            }
            return type;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null only for an unknown type, and getItemViewType returns only the
            // three constants.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case FIRST:
                    holder = new AddPhotoHolder(inflater.inflate(R.layout.one_space_photo_view_add_photo, parent, false));
                    break;
                case MID:
                    holder = new ImageHolder(inflater.inflate(R.layout.one_space_photo_view_image, parent, false));
                    break;
                case END:
                    holder = new MoreHolder(inflater.inflate(R.layout.one_space_photo_view_more_image, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // AddPhotoHolder needs no binding, because its click handler is set in its
            // constructor.
            if (viewHolder instanceof ImageHolder) {
                ImageHolder holder = (ImageHolder) viewHolder;
                OneGetUserPhotosResponse.PhotosBean photo = items.get(position);
                ImageLoader.load(holder.image, photo.getImagePath(), R.drawable.one_space_photo_default_bg
                        , R.drawable.one_space_photo_default_bg);
            } else if (viewHolder instanceof MoreHolder) {
                MoreHolder moreHolder = (MoreHolder) viewHolder;
                // The count covers every photo not shown as an image. Example: 8 photos leave 4
                // shown, so the cell reads "4", which is 8 − 4.
                moreHolder.numText.setText("" + (photos.size() - 4));
            }
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }


    final class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        public ImageHolder(View v) {
            super(v);
            image = (ImageView) v;
            v.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getContext() must be an Activity for the cast. The result goes to that Activity's
            // onActivityResult, not to this view.
            Intent intent = new Intent(getContext(), OneMySpacePhotoActivity.class);
            intent.putParcelableArrayListExtra(KEY_DATA, photos);
            ((Activity) getContext()).startActivityForResult(intent, OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT);
        }
    }

    final class MoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView numText;

        public MoreHolder(View v) {
            super(v);
            numText = (TextView) v.findViewById(R.id.num);
            v.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {//传递 Photos间的数据的同时,返回结果
            // This works like ImageHolder's click and needs the same Activity context.
            Intent intent = new Intent(getContext(), OneMySpacePhotoActivity.class);
            intent.putParcelableArrayListExtra(KEY_DATA, photos);
            ((Activity) getContext()).startActivityForResult(intent, OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT);
        }
    }

    final class AddPhotoHolder extends RecyclerView.ViewHolder {
        public AddPhotoHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The shared Constants.mSelectedImage list is emptied before the picker opens
                    // with the album request code, so the picker's result reaches the host under
                    // MY_SPACE_PHOTO_SELECT.
                    Constants.mSelectedImage.clear();
                    IntentUtils.toSelectPic(getContext(), 4, OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT, 0);
                }
            });
        }
    }
}
