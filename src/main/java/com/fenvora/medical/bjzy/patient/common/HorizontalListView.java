/*
 * Lays out one child per adapter item in a single row starting at the left padding, each child as
 * wide as it measures. The row scrolls sideways through scrollTo rather than by moving children. A
 * data change or a new adapter sets dataChanged and requests layout; the next onMeasure rebuilds
 * every child through fillChildren and measures them, then onLayout places them and clamps the
 * scroll. Each touch goes to the children and also to a GestureDetector, whose scroll and tap
 * callbacks drive scrolling and item clicks.
 */
package com.fenvora.medical.bjzy.patient.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row list: the adapter's views side by side from left to right, scrolled sideways by
 * dragging, a tap on a view reported as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter, cleared by fillChildren, and read only in onMeasure,
     * so children are rebuilt on the next measure pass rather than at once.
     */
    private boolean dataChanged;
    private final GestureDetector gestureDetector;

    /**
     * Both callbacks only mark the data stale and ask for a new layout and draw; the rebuild
     * itself waits for onMeasure.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last x minus the new x, so a finger moving left scrolls right;
                // e.g. scrollX 100 with the finger moving 30 px left gives 130 before clamping.
                // The int cast drops any fraction of a pixel from each call.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The event x is in view coordinates while child bounds are in content
                // coordinates, so the scroll offset is added; e.g. a tap at x 50 with scrollX 200
                // hits the child spanning 250.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position because fillChildren adds
                        // exactly one child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        // With long press off, holding the finger still does not swallow the later moves and taps
        // of the gesture.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer mark this view stale.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Scroll resets to the start, and a rebuild is forced even when the same adapter is set
        // again.
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked, so there is never a selected view.
        return null;
    }

    /** Scrolls the item at position into view. */
    @Override
    public void setSelection(int position) {
        // Only positions among the built children are honoured, so a call before the first layout
        // does nothing. The child's left edge minus the padding brings it to the padding edge,
        // within the scroll limits.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    /** Builds one child per adapter item, handing each position its previous view to rebind. */
    private void fillChildren() {
        // Old children are collected before removal so the adapter can rebind them as convertView;
        // position i gets whichever view sat at i before, whatever item it showed.
        List<View> oldViews = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        // A null adapter leaves the row with no children.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            // Children without params get wrap-content width and match-parent height.
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // The true flag keeps the add from requesting another layout while onMeasure is
            // running.
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is honoured exactly; wrap or match width is measured unconstrained, so
            // a MATCH_PARENT child takes only its content width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize fits the wanted size to the parent's spec; e.g. three 120 px children with
        // 10 px padding on each side want 380, get 300 under AT_MOST 300, and the rest is reached
        // by scrolling.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children abut with no gap; e.g. widths 100 and 80 from a left padding of 10 give the
            // spans 10 to 110 and 110 to 190.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // The scroll is clamped again because the content may now be narrower than the current
        // scroll allows.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    /**
     * The largest allowed scroll is the last child's right edge plus the right padding minus the
     * view width; e.g. 190 + 10 - 150 gives 50. When the content fits, that limit is negative and
     * the max with 0 pins the scroll at 0.
     */
    private int clampScroll(int x) {
        int contentRight = getPaddingRight();
        if (getChildCount() > 0) {
            contentRight += getChildAt(getChildCount() - 1).getRight();
        }
        return Math.max(0, Math.min(x, contentRight - getWidth()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always get the event and their result is ignored; the detector's answer alone
        // decides whether this view keeps the touch stream.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }
}
