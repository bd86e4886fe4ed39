package com.midenix.pelrorel.adapter;

import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;

/**
 * The load-more footer of a BaseRecyclerViewAdapter (R.layout.list_more_loading). Shown at
 * HAS_MORE it asks the adapter to load the next page (adapter.loadMore()) and shows the state
 * that load reports; NO_MORE says there is nothing more; ERROR offers a retry on click.
 */
public class MoreViewHolder extends BaseViewHolder<MoreViewHolder.State> {

    public enum State {
        ERROR, HAS_MORE, NO_MORE
    }

    private final BaseRecyclerViewAdapter adapter;
    private final View progressView;
    private final TextView textView;
    private State state;
    private boolean loading;
    /** Data size when the last load began; a bind at the same size does not load again. */
    private int loadedAtCount = -1;
    private State lastResult;

    public MoreViewHolder(BaseRecyclerViewAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        progressView = itemView.findViewById(R.id.more_loading_progress);
        textView = (TextView) itemView.findViewById(R.id.more_loading_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.ERROR) {
                    loadedAtCount = -1;
                    setState(State.HAS_MORE);
                }
            }
        });
    }

    @Override
    public void bindData2View(State data, int position) {
        if (data != null) {
            setState(data);
        }
    }

    public void setState(State state) {
        this.state = state;
        if (state != State.HAS_MORE) {
            show(state);
        } else if (loading || adapter.getAdapterItemCount() != loadedAtCount) {
            show(State.HAS_MORE);
            loadNextPage();
        } else {
            // the last load at this data size brought nothing new (or failed): say so, don't repeat it
            this.state = lastResult == State.ERROR ? State.ERROR : State.NO_MORE;
            show(this.state);
        }
    }

    private void show(State state) {
        switch (state) {
            case HAS_MORE:
                progressView.setVisibility(View.VISIBLE);
                textView.setText(R.string.more_loading);
                break;
            case NO_MORE:
                progressView.setVisibility(View.GONE);
                textView.setText(R.string.more_no_more);
                break;
            case ERROR:
            default:
                progressView.setVisibility(View.GONE);
                textView.setText(R.string.more_error_retry);
                break;
        }
    }

    /**
     * Loads the next page after the current layout pass (the adapter may not change while the
     * list binds), then refreshes the list, which binds this footer again with the new state.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        loadedAtCount = adapter.getAdapterItemCount();
        itemView.post(new Runnable() {
            @Override
            public void run() {
                lastResult = adapter.loadMore();
                loading = false;
                adapter.notifyDataSetChanged();
                if (lastResult != State.HAS_MORE) {
                    setState(lastResult);
                }
            }
        });
    }
}
