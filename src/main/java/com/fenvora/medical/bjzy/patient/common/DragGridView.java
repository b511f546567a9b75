package com.fenvora.medical.bjzy.patient.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose item, once pressed for dragResponseMS, follows the finger: each time it is
 * dragged over another item the listener hears onChange(from, to) and the dragged item's
 * position becomes to. Lifting the finger ends the drag. The dragged item is shown half
 * transparent.
 */
public class DragGridView extends GridView {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private long dragResponseMS = 1000;
    private OnChanageListener onChanageListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isDrag;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            // The grid and the pressed item stop treating the touch as a press or a scroll.
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            DragGridView.super.dispatchTouchEvent(cancel);
            cancel.recycle();
            showDragged();
        }
    };

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** How long an item must be held before it can be dragged. */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition(x, y);
                if (dragPosition != INVALID_POSITION) {
                    handler.postDelayed(longPressRunnable, dragResponseMS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrag) {
                    onDragMove(x, y);
                    return true;
                }
                // Leaving the pressed item before the delay is up is no long press.
                if (pointToPosition(x, y) != dragPosition) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                if (isDrag) {
                    isDrag = false;
                    showDragged();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onDragMove(int x, int y) {
        int to = pointToPosition(x, y);
        if (to != INVALID_POSITION && to != dragPosition) {
            if (onChanageListener != null) {
                onChanageListener.onChange(dragPosition, to);
            }
            dragPosition = to;
            showDragged();
        }
    }

    /** Dims the view of the dragged position while a drag lasts; shows every view fully otherwise. */
    private void showDragged() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(isDrag && getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (isDrag) {
            showDragged();
        }
    }
}
