/*
 * fit starts from the layout's text size and lowers it one pixel at a time until the whole text is
 * no wider than the width minus the compound padding. It runs on measure, on a width change and on
 * every text change. Because it always starts from the largest size, the text grows back when it
 * gets shorter.
 */
package com.dorvatro.bt600.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose text, when it would not fit its width on one line, is shown smaller until it
 * fits. The size from the layout is the largest it uses.
 */
public class AutoFitTextView extends TextView {
    private final float maxTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, before any fit runs, so this is the layout's size in pixels.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width sets no limit to fit to.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            fit(getText(), View.MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fit(getText(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before the first layout, so fit returns early then and onMeasure covers
        // that case.
        fit(text, getWidth());
    }

    private void fit(CharSequence text, int width) {
        float available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        // A copy, so measuring at trial sizes doesn't change the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Stops at 1 px even if the text still doesn't fit.
        while (size > 1 && paint.measureText(text.toString()) > available) {
            size--;
            paint.setTextSize(size);
        }
        // Set only when the size changed, since setTextSize asks for a new layout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
