// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written for this project
// from its callers: wraps an adapter so its items repeat endlessly in both directions.
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> wrapped;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /** Maps a position of this endless adapter to the wrapped adapter's position, e.g. 5 -> 1 for two items. */
    public int getRealPosition(int position) {
        int count = wrapped.getItemCount();
        return count == 0 ? position : ((position % count) + count) % count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        int count = wrapped.getItemCount();
        if (count > 0) {
            // start in the middle, on a copy of the first item, so both directions can scroll
            int middle = Integer.MAX_VALUE / 2;
            recyclerView.scrollToPosition(middle - middle % count);
        }
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
