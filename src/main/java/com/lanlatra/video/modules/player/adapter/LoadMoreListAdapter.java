/*
 * Appends one footer row after the subclass's rows and turns the binding of that footer into page
 * requests. The footer moves through COMPLETE, LOADING, END and FAIL. Binding it in COMPLETE
 * switches it to LOADING and posts the load-more listener, and the caller moves it on through
 * LoadMoreView, which redraws the footer. Subclasses supply the row count, types, holders and
 * binding, and hear about data changes through onDataChanged.
 */
package com.lanlatra.video.modules.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatra.video.modules_player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with a load-more footer under its rows: when the footer comes into view it asks for the
 * next page once, until the page arrives (loadComplete), fails (tap to retry) or was the last
 * (loadEnd). Java, so that callers read the data and the footer both as getters and properties.
 */
public abstract class LoadMoreListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    /**
     * COMPLETE means ready to request, LOADING that a request is out, END that the last page has
     * arrived, and FAIL that the last request failed.
     */
    private static final int COMPLETE = 0, LOADING = 1, END = 2, FAIL = 3;

    private final List<T> data = new ArrayList<>();
    private final LoadMoreView loadMoreView = new LoadMoreView();
    private Runnable onLoadMoreListener;
    private RecyclerView recyclerView;

    /** The footer's state; the several names the screens call are one thing. */
    public final class LoadMoreView {
        private int state = COMPLETE;

        private void show(int value) {
            state = value;
            // The footer sits at position getRowCount() and exists only when there are rows, so
            // nothing is redrawn for an empty list.
            if (getRowCount() > 0) notifyItemChanged(getRowCount());
        }

        public void loadComplete() {
            show(COMPLETE);
        }

        public void loadEnd() {
            show(END);
        }

        public void loadFail() {
            show(FAIL);
        }

        public void reset() {
            // Unlike the other methods, this does not redraw; the next bind of the footer sees
            // COMPLETE and requests a page.
            state = COMPLETE;
        }

        public void loadMoreComplete() {
            loadComplete();
        }

        public void loadMoreEnd() {
            loadEnd();
        }

        public void loadMoreFail() {
            loadFail();
        }

        public void loadNoMore() {
            loadEnd();
        }

        public void loadFailed() {
            loadFail();
        }
    }

    /**
     * Returns the live list. Changes made through it skip onDataChanged and notification, so the
     * caller must notify, and CommentAdapter's cached rows stay stale until something resets them.
     */
    public List<T> getData() {
        return data;
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public boolean isDataEmpty() {
        return data.isEmpty();
    }

    public void setList(List<T> list) {
        data.clear();
        addData(list);
    }

    public void replaceData(List<T> list) {
        setList(list);
    }

    public void addAll(List<T> list) {
        addData(list);
    }

    public void addData(List<T> list) {
        // A null list appends nothing but still notifies, so setList(null) empties the adapter.
        if (list != null) data.addAll(list);
        onDataChanged();
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        onDataChanged();
        notifyDataSetChanged();
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public LoadMoreView getLoadMoreModule() {
        return loadMoreView;
    }

    public LoadMoreView getLoadMoreFooter() {
        return loadMoreView;
    }

    public LoadMoreView loadMoreHelper() {
        return loadMoreView;
    }

    public void setOnLoadMoreListener(Runnable listener) {
        onLoadMoreListener = listener;
    }

    /** Runs the action after the list's current pass, or now when the list is not shown. */
    public void post(Runnable action) {
        if (recyclerView != null) recyclerView.post(action);
        else action.run();
    }

    /** The data (or the rows made from it) changed. */
    protected void onDataChanged() {
    }

    protected int getRowCount() {
        return data.size();
    }

    protected int getRowViewType(int position) {
        return 0;
    }

    protected abstract RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent, int viewType);

    protected abstract void onBindRow(RecyclerView.ViewHolder holder, int position);

    protected static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        int rows = getRowCount();
        // An empty list has no footer at all, so it never asks for a page. Five rows make six
        // items, with the footer at position 5.
        return rows == 0 ? 0 : rows + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getRowCount() ? getRowViewType(position) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer layout's root must be a TextView, because onBindViewHolder casts it.
            return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_review_load_more)) {
            };
        }
        return onCreateRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < getRowCount()) {
            onBindRow(holder, position);
            return;
        }
        TextView text = (TextView) holder.itemView;
        int state = loadMoreView.state;
        text.setText(state == END ? "没有更多了" : state == FAIL ? "加载失败，点击重试" : "加载中…");
        text.setOnClickListener(v -> {
            // Reads the state at tap time, not bind time, so only a footer still in FAIL retries.
            if (loadMoreView.state == FAIL) {
                text.setText("加载中…");
                requestMore(text);
            }
        });
        // This is how paging starts. Binding the footer in COMPLETE, when it scrolls into view or
        // loadComplete redraws it, requests the next page; LOADING and END bind without
        // requesting.
        if (state == COMPLETE) requestMore(text);
    }

    private void requestMore(View view) {
        // The state is set before posting, so a rebind before the listener runs does not request a
        // second time.
        loadMoreView.state = LOADING;
        // Posted so the listener, which may change the adapter, runs after binding ends;
        // RecyclerView rejects adapter changes made during a layout pass.
        view.post(() -> {
            if (onLoadMoreListener != null) onLoadMoreListener.run();
        });
    }
}
