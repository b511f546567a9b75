/*
 * Splits each gesture between the pages and the pager. onInterceptTouchEvent watches touches and
 * takes them only once checkDragStart finds a sideways drag or a down catches a settling scroll.
 * onTouchEvent then follows the finger and, on up, picks the target page. snapToPage animates
 * there and updates currentPage, which is the single source for the PageControl dots and the
 * change listener.
 */
package com.fenvora.medical.bjzy.patient.util.swipview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A horizontal pager: its children are pages as wide as the view, side by side. A horizontal
 * swipe moves to the next or previous page (a fling, or a drag past a third of the width);
 * a shorter drag springs back. Taps and vertical moves stay with the pages' own views.
 */
public class SwipeView extends ViewGroup {

    /**
     * Fired from snapToPage only when the page actually changes, at the start of the scroll
     * animation rather than at its end.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    /**
     * The slop and fling values come from ViewConfiguration, so they are already scaled to the
     * device's density.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Obtained on the first touch, then cleared and reused for each later gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * Holds the most recent snap animation, kept so a new touch or snap can cancel it.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Set by checkDragStart or by a down that catches a running animation, and cleared on up and
     * cancel.
     */
    private boolean isDragging;
    private float downX;
    private float downY;
    /**
     * The x of the last move already applied to the scroll; downX instead keeps the start point
     * for the total distance measured on up.
     */
    private float lastX;
    /**
     * Changed only in snapToPage, so it is the page being settled on, even while the animation
     * still runs.
     */
    private int currentPage;
    private OnPageChangedListener onPageChangedListener;
    private PageControl pageControl;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    /** The dots follow this view: one per page added so far, the current one highlighted. */
    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        pageControl.setPageCount(getChildCount());
        pageControl.setCurrentPage(currentPage);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used when a page is added without params: it fills the width and the height, and
        // onMeasure reads that height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every page is measured at exactly the pager's width; each page's height comes from its
        // own params, with no padding taken off.
        int pageWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(pageWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width is taken straight from the spec size, so even with wrap_content the pager uses
        // all the width it is offered.
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans from i*width to (i+1)*width; at a width of 1080, page 2 covers 2160 to
            // 3240, so scrollTo(page*width) brings it into view.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-aligns after a resize such as a rotation: if page 1 is showing and the width becomes
        // 1920, the scroll moves to 1920 so the same page stays in view.
        scrollTo(currentPage * w, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the rest of the gesture from the child pages and sends it to
        // onTouchEvent; until then the children get the events.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // A page still settling is caught by the finger.
                isDragging = scrollAnimator != null && scrollAnimator.isRunning();
                stopScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are tracked here too, so the velocity counts the motion made before the
                // drag was detected.
                velocityTracker.addMovement(ev);
                checkDragStart(ev);
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no page took the down; returning true claims the gesture so
                // that the later moves arrive here.
                startTouch(ev);
                stopScrolling();
                return true;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                checkDragStart(ev);
                if (isDragging) {
                    // The scroll is clamped between the first and last page; with 3 pages 1000 px
                    // wide it stays within 0..2000, so there is no overscroll.
                    int maxScroll = (getChildCount() - 1) * getWidth();
                    // When the finger moves left, x falls, lastX minus x is positive, and the
                    // scroll grows toward the next page.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(ev);
                if (isDragging) {
                    // The units of 1000 make the velocity pixels per second, matching the scale of
                    // minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float moved = downX - ev.getX();
                    boolean fling = Math.abs(velocity) > minFlingVelocity;
                    int page = currentPage;
                    // A fling goes by direction alone: negative velocity (finger moving left)
                    // means the next page, even for a short flick. Without a fling the drag must
                    // pass a third of the width: at a width of 900, dragging 301 px left advances,
                    // while 299 px springs back.
                    if (fling ? velocity < 0 : moved > getWidth() / 3f) {
                        page++;
                    } else if (fling ? velocity > 0 : moved < -getWidth() / 3f) {
                        page--;
                    }
                    // The target is not clamped here, because snapToPage clamps it; a forward
                    // swipe on the last page just settles back onto it.
                    snapToPage(page);
                }
                isDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // On a cancel, such as when a parent takes the gesture, the pager returns to
                    // the current page without changing it.
                    snapToPage(currentPage);
                }
                isDragging = false;
                return true;
        }
        // Other actions, such as a second pointer, are consumed and do nothing.
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Clearing drops samples from the previous gesture so they do not skew this one's
        // velocity.
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    /** A move mostly sideways and past the touch slop turns the touch into a page drag. */
    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // The horizontal distance must exceed both the slop and the vertical distance; a move of
        // 20 px sideways and 25 px down stays with the pages, leaving vertical scrolling to them.
        if (!isDragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            isDragging = true;
            lastX = ev.getX();
            // This stops an enclosing scrolling parent from taking the gesture while a page drag
            // is under way.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            // Cancelling leaves the scroll where it is, so the finger picks up the page mid-way.
            scrollAnimator.cancel();
        }
    }

    /** Scrolls smoothly to page (kept within the pages) and reports a change of page. */
    private void snapToPage(int page) {
        // With no children this gives max(0, -1) = 0, so the target is always a valid index or 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        stopScrolling();
        // The animation runs from the current scroll to the page's left edge; with scrollX at 1300
        // and a width of 1000, snapping to page 1 ends at 1000 after 300 ms.
        scrollAnimator = ValueAnimator.ofInt(getScrollX(), page * getWidth());
        scrollAnimator.setDuration(300);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        scrollAnimator.start();
        // A snap back to the same page animates but does not notify; currentPage changes before
        // the animation finishes.
        if (page != currentPage) {
            int oldPage = currentPage;
            currentPage = page;
            if (pageControl != null) {
                pageControl.setCurrentPage(page);
            }
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(oldPage, page);
            }
        }
    }
}
