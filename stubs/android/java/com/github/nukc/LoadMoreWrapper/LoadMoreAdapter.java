// Stands in for LoadMoreWrapper's LoadMoreAdapter (com.github.nukc:LoadMoreWrapper, not served by
// any registry here); written from the app's calls in HistoryAdapter.
package com.github.nukc.LoadMoreWrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows the inner adapter's rows unchanged. Binding the last row while load-more is enabled turns
 * it off and calls the listener once; the listener turns it back on through Enabled.
 */
@SuppressWarnings("unchecked")
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    public interface Enabled {
        void setLoadMoreEnabled(boolean enabled);
    }

    private final RecyclerView.Adapter inner;
    OnLoadMoreListener listener;
    boolean loadMoreEnabled = true;

    private final Enabled enabled = new Enabled() {
        @Override
        public void setLoadMoreEnabled(boolean enabled) {
            loadMoreEnabled = enabled;
        }
    };

    // The app only calls notifyDataSetChanged on the inner adapter.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    // The inner adapter's own attach callbacks are not forwarded: HistoryAdapter builds a new
    // wrapper from its onAttachedToRecyclerView, which would recurse.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        inner.registerAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        inner.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
        if (loadMoreEnabled && listener != null && position == getItemCount() - 1) {
            loadMoreEnabled = false;
            listener.onLoadMore(enabled);
        }
    }
}
