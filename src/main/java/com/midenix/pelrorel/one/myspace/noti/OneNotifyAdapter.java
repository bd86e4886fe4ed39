/*
 * Lays out positions as header first, notices next and footer last, each end present only when
 * set, and maps a notice position back to the list by subtracting the header count. Header and
 * footer are single views supplied by the caller and wrapped in holders without binding, while
 * notice rows are inflated and bound from NotifyCommonObj. setData replaces the list and records
 * lastRecordTime, addData appends, and each change redraws the whole list.
 */
package com.midenix.pelrorel.one.myspace.noti;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;
import com.midenix.pelrorel.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification list: an optional header (like/look counts), one row per notice (sender, text,
 * time, unread mark) and an optional footer (history button).
 */
public class OneNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * The sendTime of the newest notice of the first page (setData): the history query takes the
     * notices sent no later than this, after that first page.
     */
    public static long lastRecordTime;

    private final Context context;
    /**
     * The adapter's own list: setData and addData copy the given elements in, so callers may reuse
     * their lists.
     */
    private final List<NotifyCommonObj> notifies = new ArrayList<>();
    private View headerView;
    private View footerView;

    public OneNotifyAdapter(Context context) {
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /** Shows these notices (newest first) instead of those shown. */
    public void setData(List<NotifyCommonObj> list) {
        notifies.clear();
        if (list != null) {
            notifies.addAll(list);
        }
        // An empty or null list sets 0; addData never changes this value, so it keeps the first
        // page's mark while older pages are appended.
        lastRecordTime = notifies.isEmpty() ? 0 : notifies.get(0).getSendTime();
        notifyDataSetChanged();
    }

    /** Appends older notices after those shown. */
    public void addData(List<NotifyCommonObj> list) {
        if (list != null && !list.isEmpty()) {
            notifies.addAll(list);
            notifyDataSetChanged();
        }
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and a footer around three notices the count is 5: position 0 is the
        // header, 1 to 3 are notices and 4 is the footer.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // The header is checked first, so with a header, a footer and no notices, position 0 is
        // the header and position 1 the footer.
        if (footerView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return headerCount() + notifies.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header and footer holders reuse the caller's views, first removed from any parent an
            // earlier holder gave them.
            return new FixedHolder(detach(headerView));
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedHolder(detach(footerView));
        }
        return new NotifyHolder(LayoutInflater.from(context).inflate(R.layout.notify_item, parent, false));
    }

    /** A header or footer view can only have one parent: a recreated holder takes it over. */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only notice holders are bound; in the three-notice example, position 2 reads notice
        // index 1.
        if (holder instanceof NotifyHolder) {
            ((NotifyHolder) holder).bind(notifies.get(position - headerCount()));
        }
    }

    static final class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View v) {
            super(v);
        }
    }

    final class NotifyHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView content;
        final TextView time;
        final View unread;

        NotifyHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.notify_icon);
            name = (TextView) v.findViewById(R.id.notify_name);
            content = (TextView) v.findViewById(R.id.notify_content);
            time = (TextView) v.findViewById(R.id.notify_time);
            unread = v.findViewById(R.id.notify_unread);
        }

        void bind(NotifyCommonObj notify) {
            ImageLoader.loadCircle(icon, notify.getSendUserIcon());
            // A missing sender nickname falls back to the title, and so does missing content.
            name.setText(TextUtils.isEmpty(notify.getSendUserNickName()) ? notify.getTitle() : notify.getSendUserNickName());
            content.setText(TextUtils.isEmpty(notify.getContent()) ? notify.getTitle() : notify.getContent());
            time.setText(TimeUtil.getRoughDate(notify.getSendTime()));
            // isRead 0 shows the unread mark and any other value hides it; both cases are set on
            // every bind because holders are recycled.
            unread.setVisibility(notify.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
