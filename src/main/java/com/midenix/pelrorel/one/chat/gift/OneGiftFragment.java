/*
 * Shows one page of gifts in a four-column grid and reports taps as a position in the whole list.
 * OneGiftAdapter sets the page index and the gift slice. The slice reaches the grid adapter only
 * after a 100 ms delay, so the view can be created first. A tap posts an OneGiftEvent; the dialog
 * handles it and calls notify back with the slot to redraw.
 */
package com.midenix.pelrorel.one.chat.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.flyup.ui.fragment.BaseFragment;
import com.midenix.pelrorel.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OneGiftFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * The page number, used to turn a grid position into a position in the whole gift list.
     */
    private int index;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_gift_fragment, container, false);
        return view;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.gift_chat_content);
        // Starts with an empty list until the delayed setGiftData replaces it.
        adapter = new MyAdapter(getContext(), new ArrayList<OneGiftList>());
        // Four columns, so a full page of eight gifts fills two rows.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 1 dp gap to the right and below each cell.
                outRect.set(0, 0, UIUtils.dip2px(1), UIUtils.dip2px(1));
            }
        });
    }

    public void setGiftData(final List<OneGiftList> gifts) {
        // Deferred by 100 ms so onViewCreated has normally built the adapter. If the adapter is
        // still null when this runs, the slice is dropped.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setGifts(gifts);
                    adapter.notifyDataSetChanged();
                }

            }
        }, 100);
    }

    /**
     * Takes a slot from 0 to 7 on this page and needs the view already created, because adapter is
     * set in onViewCreated.
     */
    public void notify(int position) {
        adapter.notifyItemChanged(position);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        private Context context;
        private List<OneGiftList> gifts;

        public void setGifts(List<OneGiftList> gifts) {
            this.gifts = gifts;
        }

        public MyAdapter(Context mContext, List<OneGiftList> mGifts) {
            this.context = mContext;
            this.gifts = mGifts;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.one_gift_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            OneGiftList bean = gifts.get(position);
            ImageLoader.load(holder.present, bean.giftImg);
            holder.name.setText(bean.giftName);
            holder.count.setText(bean.price + "");
            // Both branches set a background, so a recycled holder never keeps a stale selected
            // look.
            if (bean.select) {
                holder.layout.setBackgroundResource(R.drawable.one_gift_item_selected_bg);
            } else {
                holder.layout.setBackgroundColor(Color.WHITE);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts to a position in the whole list: page 2, slot 3 posts 2 * 8 + 3 =
                    // 19.
                    EventBus.getDefault().post(new OneGiftEvent(index * 8 + position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public ImageView present;
        public TextView name;
        private LinearLayout layout;
        public TextView count;

        public MyHolder(View itemView) {
            super(itemView);
            present = (ImageView) itemView.findViewById(R.id.gift_present);
            name = (TextView) itemView.findViewById(R.id.gift_present_name);
            count = (TextView) itemView.findViewById(R.id.gift_bit_count);
            layout = (LinearLayout) itemView.findViewById(R.id.gift_present_layout);

        }
    }
}
