/*
 * Shows the image folders in a popup list and lets the user pick one. A tap marks only the chosen
 * folder as checked across the whole list, redraws the rows so the check mark moves, and then
 * tells the listener; closing the popup is left to the caller. Each row loads the folder's first
 * image from local storage as its cover.
 */
package com.midenix.pelrorel.view.custome;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.ImageFloder;

import java.util.List;

/**
 * The picture picker's folder list (layout list_dir): each folder with its cover, name and count;
 * a tap marks it and reports it to the listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {

    /** Told which folder the user chose. */
    public interface OnImageDirSelectedListener {
        void selected(ImageFloder floder);
    }

    /**
     * The caller's list is kept as given, not copied, and the checked flags are written straight
     * into its items.
     */
    private final List<ImageFloder> folders;
    private final ListView listView;
    private final DirAdapter adapter;
    private OnImageDirSelectedListener listener;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> folders, View contentView) {
        super(contentView, width, height, true);
        this.folders = folders;
        // A background drawable together with outside touches lets a tap outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        adapter = new DirAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFloder chosen = ListImageDirPopupWindow.this.folders.get(position);
                for (ImageFloder f : ListImageDirPopupWindow.this.folders) {
                    // Compares by reference, so exactly the tapped item ends up checked even if
                    // two folders look equal.
                    f.setChecked(f == chosen);
                }
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.selected(chosen);
                }
            }
        });
    }

    public void setOnImageDirSelectedListener(OnImageDirSelectedListener listener) {
        this.listener = listener;
    }

    final class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public ImageFloder getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, so every field below is set on each call
            // to replace old values.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
            ImageFloder folder = getItem(position);
            ImageLoader.load((ImageView) view.findViewById(R.id.id_dir_item_image),
                    "file://" + folder.getFirstImagePath(), R.drawable.one_space_photo_default_bg);
            ((TextView) view.findViewById(R.id.id_dir_item_name)).setText(folder.getName());
            ((TextView) view.findViewById(R.id.id_dir_item_count)).setText(folder.getCount() + "张");
            // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether checked
            // or not.
            view.findViewById(R.id.id_dir_choose).setVisibility(folder.isChecked() ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
