/*
 * Draws one dot per page in a centred row, with the dot at currentPage in the active colour.
 * SwipeView pushes the count and current page in through the setters. The dot radius and gap scale
 * with screen density, and measurement sizes the view to exactly fit the dots plus padding.
 */
package com.fenvora.medical.bjzy.patient.util.swipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a SwipeView, the current page's dot highlighted.
 */
public class PageControl extends View {
    /**
     * ARGB values that are fully opaque: a blue for the current dot and a light grey for the
     * others.
     */
    private static final int ACTIVE_COLOR = 0xFF1E88E5;
    private static final int INACTIVE_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int pageCount;
    private int currentPage;

    public PageControl(Context context) {
        this(context, null);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius and gap are given in dp and turned into pixels; at density 2 the radius is 6
        // px and the gap is 16 px.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // The width depends on the number of dots, so a new count needs a fresh layout as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // A page change keeps the size, so only a redraw is needed; an index outside
        // 0..pageCount-1 leaves every dot grey.
        invalidate();
    }

    private float dotsWidth() {
        // For 3 pages at density 1 this gives 3*2*3 + 2*8 = 34 px; the max keeps zero pages at 0
        // instead of a negative gap.
        return pageCount * 2 * radius + Math.max(0, pageCount - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize honours an exact or at-most size from the parent and uses the dots' own size
        // otherwise.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row is centred on the full width, and the first centre sits one radius in from the
        // row's left edge; in a 100 px view with a 34 px row, x starts at 33 + 3 = 36.
        float x = (getWidth() - dotsWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
