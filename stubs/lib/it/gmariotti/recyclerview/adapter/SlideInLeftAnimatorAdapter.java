/*
 * Stand-in for it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter (gmariotti's
 * RecyclerViewItemAnimators), which was only ever published as a snapshot the registry here does
 * not serve. A small replacement written from the app's calls: it wraps a RecyclerView adapter,
 * passes everything through to it (data-change observers included, since the app notifies the
 * wrapped adapter) and slides each row in from the left the first time it is shown.
 */
package it.gmariotti.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SlideInLeftAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final long DURATION_MS = 300;

    private final RecyclerView.Adapter<T> adapter;
    private final RecyclerView recyclerView;
    /** Rows up to this position have slid in already. */
    private int lastAnimatedPosition = -1;

    public SlideInLeftAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        super.setHasStableIds(adapter.hasStableIds());
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        adapter.onBindViewHolder(holder, position);
        slideIn(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
        slideIn(holder, position);
    }

    private void slideIn(T holder, int position) {
        View row = holder.itemView;
        row.animate().cancel();
        row.setTranslationX(0f);
        if (position <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = position;
        int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : row.getResources().getDisplayMetrics().widthPixels;
        row.setTranslationX(-width);
        row.animate().translationX(0f).setDuration(DURATION_MS).start();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        adapter.setHasStableIds(hasStableIds);
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onViewRecycled(@NonNull T holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setTranslationX(0f);
        adapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull T holder) {
        return adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull T holder) {
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull T holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
