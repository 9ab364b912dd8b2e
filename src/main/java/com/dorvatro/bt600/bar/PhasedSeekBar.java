/*
 * Shows the adapter's drawables in equal slots across the padded width, each scaled to fit its
 * slot, centred and keeping its aspect. The drawable at currentItem gets the selected state. Down
 * and move events turn the touch x into a slot index; when it differs from currentItem it becomes
 * selected and the listener is told. setPosition changes the selection without telling the
 * listener.
 */
package com.dorvatro.bt600.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the adapter's drawables side by side, the current one selected. A tap on, or a drag to,
 * an item makes it current and tells the listener.
 */
public class PhasedSeekBar extends View {
    /**
     * Selector drawables choose their look from whether state_selected is in the set they are
     * given.
     */
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected, android.R.attr.state_enabled};
    private static final int[] STATE_NORMAL = {android.R.attr.state_enabled};

    private SimplePhasedAdapter adapter;
    private PhasedListener listener;
    private int currentItem;

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SimplePhasedAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setListener(PhasedListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        currentItem = position;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void flash() {
        // Redraws without changing the selection.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants the sum of intrinsic widths and the tallest intrinsic height, plus padding; a
        // drawable with no intrinsic width (-1) adds nothing.
        int width = 0, height = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            width += Math.max(0, adapter.getItem(i).getIntrinsicWidth());
            height = Math.max(height, adapter.getItem(i).getIntrinsicHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Each item gets an equal share of the content width, whatever its own width.
        float slot = getContentWidth() / (float) adapter.getCount();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable drawable = adapter.getItem(i);
            drawable.setState(i == currentItem ? STATE_SELECTED : STATE_NORMAL);
            // A drawable with no intrinsic size fills its slot and the content height.
            float w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : slot;
            float h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            // The smaller ratio keeps the aspect: a 40x20 drawable in a 100 px slot that is 30 px
            // high scales by min(2.5, 1.5) = 1.5 to 60x30, and sits (100 - 60) / 2 = 20 px in from
            // the slot's left.
            float scale = Math.min(slot / w, height / h);
            int left = getPaddingLeft() + (int) (slot * i + (slot - w * scale) / 2);
            int top = getPaddingTop() + (int) ((height - h * scale) / 2);
            drawable.setBounds(left, top, left + (int) (w * scale), top + (int) (h * scale));
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With 4 items over 400 px of content, a touch 250 px past the left padding gives 250
            // * 4 / 400 = 2.
            int position = (int) ((event.getX() - getPaddingLeft()) * adapter.getCount() / getContentWidth());
            // Touches in the padding or past either end select the first or last item.
            position = Math.max(0, Math.min(adapter.getCount() - 1, position));
            // Only a change of item notifies, so a drag within one slot calls the listener once.
            if (position != currentItem) {
                setPosition(position);
                if (listener != null) {
                    listener.onPositionSelected(position);
                }
            }
        }
        return true;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }
}
