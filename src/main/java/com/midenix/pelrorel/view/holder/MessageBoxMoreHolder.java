package com.midenix.pelrorel.view.holder;

import android.view.View;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.ui.adapter.DefaultAdapter;
import com.flyup.ui.holder.BaseHolder;
import com.midenix.pelrorel.R;

/**
 * The inbox's last row while older conversations are held back: a tap asks the adapter to show
 * them all. setData(1) marks them shown.
 */
public class MessageBoxMoreHolder extends BaseHolder<Integer> {
    /** The state after the older conversations were shown. */
    public static final int STATE_ALL_SHOWN = 1;

    private final DefaultAdapter adapter;
    private TextView text;

    public MessageBoxMoreHolder(DefaultAdapter adapter, boolean hasMore) {
        super();
        this.adapter = adapter;
        setData(hasMore ? 0 : STATE_ALL_SHOWN);
    }

    @Override
    protected View initView() {
        View view = UIUtils.inflate(R.layout.msg_box_more_item, null);
        text = (TextView) view.findViewById(R.id.msg_box_more_text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.hasMore()) {
                    adapter.onLoadMore();
                }
            }
        });
        return view;
    }

    @Override
    public void refreshView() {
        Integer state = getData();
        text.setText(state != null && state == STATE_ALL_SHOWN ? R.string.inbox_no_more : R.string.inbox_more);
    }
}
