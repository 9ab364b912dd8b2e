/*
 * Draws a vertical wheel of adapter names one row apart, a row being twice the text size. The
 * current name is black between two grey lines and the others are grey. A drag adds to offset in
 * scrollBy, which steps currentItem whenever the offset passes half a row, so currentItem and
 * offset together give the scroll position. On release, settle animates offset back to zero over
 * 200 ms. Scroll listeners hear of the start at the first move and of the finish when that
 * animation ends. setCurrentItem either jumps or reuses settle to glide.
 */
package com.dorvatro.bt600.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle, its neighbours above and below. A drag
 * scrolls it; on release it settles on the item nearest the middle, which becomes current.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    /**
     * -1 while there are no items; setAdapter sets 0 when the adapter has any.
     */
    private int currentItem = -1;
    /** Pixels the items are moved down from their resting place. */
    private float offset;
    /**
     * Y of the previous touch event, so each move scrolls only by the change since then.
     */
    private float lastY;
    /**
     * True from the first move of a drag until the settle after it ends; it gates both listener
     * calls.
     */
    private boolean scrolling;
    /**
     * The running settle animation, null when none; it is cancelled before any new drag or jump so
     * two animations never write offset.
     */
    private ValueAnimator settler;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.GRAY);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // With a null or empty adapter there is no current item, shown by -1.
        currentItem = getItemsCount() > 0 ? 0 : -1;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index, boolean animated) {
        // Out-of-range indexes are ignored, so on an empty wheel this does nothing.
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        if (settler != null) {
            // Cancelling runs the animator's end listener, which zeroes offset, clears settler
            // and, mid-drag, reports the scroll finished before the new offset is computed.
            settler.cancel();
        }
        // When animated, the offset first keeps the old item in the middle, then settle slides to
        // the new one. With 40 px rows, going from 2 to 4 sets offset to +80, and item 2 is drawn
        // at (2 - 4) * 40 + 80 = 0 from centre.
        offset = animated ? offset + (index - currentItem) * getItemHeight() : 0;
        currentItem = index;
        invalidate();
        if (animated) {
            settle();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * The size is taken as raw pixels, not scaled by density like the constructor's default; row
     * height and measured height follow it.
     */
    public void setTEXT_SIZE(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * 20 dp text gives 40 dp rows, and with five visible rows a wanted height of 200 dp.
     */
    private int getItemHeight() {
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows, within what the parent's spec allows; width takes the size
        // the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Half of ascent plus descent is the baseline's distance from the text's vertical middle,
        // so drawing at y minus it centres each name on its row.
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < getItemsCount(); i++) {
            // Item i sits (i - currentItem) rows from the middle, shifted by the drag offset.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            // Rows lying more than a row beyond the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches go to the default View handling.
        if (getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (settler != null) {
                    settler.cancel();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A tap without movement never sets scrolling, so the following up event neither
                // settles nor notifies.
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    settle();
                }
                break;
        }
        // Every event is consumed, so moves keep arriving after the down.
        return true;
    }

    /**
     * Example with 40 px rows at item 3 and offset 0: dy +50 makes offset 50, which is over 20, so
     * the current item becomes 2 and the offset 10. At item 0 the same drag is clamped to 20
     * instead.
     */
    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        offset += dy;
        while (offset > itemHeight / 2f && currentItem > 0) {
            currentItem--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
            currentItem++;
            offset += itemHeight;
        }
        // At the first or last item the loops stop, so this keeps the wheel from moving more than
        // half a row past either end.
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        invalidate();
    }

    private void settle() {
        settler = ValueAnimator.ofFloat(offset, 0);
        settler.setDuration(200);
        settler.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settler.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached on cancel, so either way the wheel rests exactly on currentItem.
                offset = 0;
                settler = null;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        });
        settler.start();
    }
}
