/*
 * A horizontal pager. Measuring gives every child exactly the gallery's own size, and layout
 * places child i at x = i * width. A drag moves scrollX directly. On release a page is picked,
 * scrollX is animated to page * width, and the listener is told the page. currentPage always stays
 * within 0 to childCount - 1, and is 0 when there are no children.
 */
package org.valtelio.xtheme;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The preview gallery: its children are pages laid side by side at its own size, swiped one
 * page at a time.
 */
public class ScrollView extends ViewGroup {
    /**
     * This is in pixels per second, matching the velocity computed with units of 1000 on release.
     */
    private final int minFlingVelocity;
    /**
     * Obtained on a gesture's first event and recycled on up or cancel, so each gesture starts
     * with an empty history.
     */
    private VelocityTracker velocityTracker;
    /**
     * Kept so that a new touch-down can cancel a settle still running, leaving the page where the
     * finger catches it.
     */
    private ObjectAnimator settleAnimator;
    private PageSelectListener pageSelectListener;
    private float lastX;
    private int currentPage;

    public ScrollView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setPageSelectListener(PageSelectListener listener) {
        pageSelectListener = listener;
    }

    /**
     * Pages outside the gallery's range are clamped to its first or last page.
     */
    public void scrollToPage(int page) {
        // For example, page 3 with three children becomes 2, and page -1 becomes 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // Animates the scrollX property through setScrollX from its current value.
        settleAnimator = ObjectAnimator.ofInt(this, "scrollX", currentPage * getWidth());
        settleAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs force each page to the gallery's measured width and height.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width 480, child 2 spans 960 to 1440, so scrolling to page * width shows
            // exactly one page.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left lowers x and raises scrollX. Nothing clamps this, so
                // scrollX can go below 0 or past the last page until release.
                scrollBy((int) (lastX - event.getX()), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling turns one page; a slow release settles on the nearest page.
                int page = (getScrollX() + getWidth() / 2) / getWidth();
                // A positive velocity means the finger moved right, so the previous page comes
                // into view.
                if (velocity > minFlingVelocity) {
                    page = currentPage - 1;
                } else if (velocity < -minFlingVelocity) {
                    page = currentPage + 1;
                }
                scrollToPage(page);
                // The listener gets the page after clamping, even when it did not change.
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelected(currentPage);
                }
                break;
        }
        // Every event is consumed, so the gallery keeps receiving the rest of the gesture.
        return true;
    }
}
