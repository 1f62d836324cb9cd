// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written for this project
// from its callers: a horizontal RecyclerView that keeps one item centred, snaps to it and tells listeners
// which item is centred (once after the first layout, then on every change).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int itemTransitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    /** Adapter position to centre at the next layout, or NO_POSITION. */
    private int pendingPosition = NO_POSITION;
    /** Width for which the side padding (that lets any item sit in the centre) was last set. */
    private int paddedForWidth = -1;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) settle();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(HORIZONTAL);
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    /** Flings at least this fast (px/s) may move past the next item when slide-on-fling is on. */
    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentPosition = NO_POSITION;
        pendingPosition = 0;
        paddedForWidth = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if ((slideOnFling && Math.abs(velocityX) >= slideOnFlingThreshold)
                || Math.abs(velocityX) < getMinFlingVelocity()) {
            return super.fling(velocityX, velocityY);
        }
        // a slower fling moves exactly one item
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred == null) return super.fling(velocityX, velocityY);
        int target = getChildAdapterPosition(centred) + Integer.signum(velocityX);
        View next = layoutManager.findViewByPosition(target);
        if (next == null) return super.fling(velocityX, velocityY);
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, next);
        smoothScrollBy(distance[0], distance[1], null, itemTransitionTimeMillis);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) return;
        applyTransformer();
        if (paddedForWidth != getWidth() || pendingPosition != NO_POSITION) {
            paddedForWidth = getWidth();
            post(this::centre);
        } else {
            post(this::settle);
        }
    }

    /** Sets the side padding so any item can be centred, then puts the pending item in the centre. */
    private void centre() {
        View child = snapHelper.findSnapView(layoutManager);
        if (child == null) return;
        int pad = Math.max(0, (getWidth() - child.getWidth()) / 2);
        if (pad != getPaddingLeft() || pad != getPaddingRight()) {
            setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
        }
        int target = pendingPosition != NO_POSITION ? pendingPosition : getChildAdapterPosition(child);
        pendingPosition = NO_POSITION;
        if (target != NO_POSITION && getAdapter() != null && target < getAdapter().getItemCount()) {
            layoutManager.scrollToPositionWithOffset(target, 0);
        } else {
            requestLayout();
        }
    }

    /** When idle: finishes centring the nearest item, then reports it if it changed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void settle() {
        if (getScrollState() != SCROLL_STATE_IDLE || getAdapter() == null) return;
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred == null) return;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centred);
        if (Math.abs(distance[0]) > 1 && canScrollHorizontally(distance[0])) {
            smoothScrollBy(distance[0], 0, null, itemTransitionTimeMillis);
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) return;
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            itemTransformer.transformItem(child, (childCentre - centreX) / child.getWidth());
        }
    }
}
