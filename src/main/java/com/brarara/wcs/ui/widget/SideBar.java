/*
 * Draws the letters of LETTERS in equal-height rows, highlighting the touched one, and maps each
 * touch's height to a row. When the finger enters a new row, the letter is reported once to the
 * listener and shown in the optional TextView. Lifting or cancelling clears the highlight and
 * hides that TextView. The field choose carries the current row between touch handling and
 * drawing.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z index on the right of a city list. Touching a letter reports it to the listener
 * and shows it in the given TextView.
 */
public class SideBar extends View {
    /**
     * 27 entries, whose order is the row order from top to bottom.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index into LETTERS of the row under the finger, or -1 when no touch is active.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division, so leftover pixels end up below the last row.
        int singleHeight = getHeight() / LETTERS.length;
        // Text is 70% of the row height, floored at 1 so a view of zero height still gets a valid
        // size.
        paint.setTextSize(Math.max(singleHeight * 0.7f, 1f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits on the row's bottom edge, so row i ends at singleHeight * (i + 1).
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch's fraction of the height times 27; for example, y = 250 in a 540-pixel view
        // gives 12, which is "M". Touches above or below the view give indices out of range, and
        // those are ignored below.
        int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (letterIndex != choose && letterIndex >= 0 && letterIndex < LETTERS.length) {
            // Only a change of row fires the listener, so dragging within one letter reports it
            // once.
            choose = letterIndex;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[letterIndex]);
            }
            if (textView != null) {
                textView.setText(LETTERS[letterIndex]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }
}
