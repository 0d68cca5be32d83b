// Stands in for LoadMoreWrapper's LoadMoreWrapper (com.github.nukc:LoadMoreWrapper, not served by
// any registry here); written from the app's calls in HistoryAdapter.
package com.github.nukc.LoadMoreWrapper;

import android.support.v7.widget.RecyclerView;

public class LoadMoreWrapper {

    private final LoadMoreAdapter adapter;

    private LoadMoreWrapper(RecyclerView.Adapter inner) {
        adapter = new LoadMoreAdapter(inner);
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(adapter);
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        adapter.listener = listener;
        return this;
    }

    /**
     * This stand-in adds no footer rows, so a "no more" row is never shown whatever the flag.
     */
    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        return this;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        adapter.loadMoreEnabled = enabled;
    }

    /**
     * Makes the wrapping adapter the RecyclerView's adapter.
     */
    public void into(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
    }
}
