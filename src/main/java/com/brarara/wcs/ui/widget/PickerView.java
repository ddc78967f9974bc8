/*
 * Draws a vertical wheel of strings and handles the drag itself. onTouchEvent turns finger
 * movement into a fractional offset plus whole-row changes of selectedIndex, onDraw places every
 * entry relative to the centre using both values, and release clears the offset and reports the
 * selection. data, selectedIndex and offset are the state shared between these steps.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: the selected entry in the middle, its neighbours above and below. Dragging up or
 * down moves the selection one entry per row height; the listener hears the entry on release.
 */
public class PickerView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<String> data = new ArrayList<String>();
    private int selectedIndex;
    /**
     * Pixels by which the list is drawn away from its resting place during a drag; stays between
     * -rowHeight/2 and rowHeight/2 except when pinned at the first or last entry.
     */
    private float offset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2.2 text heights per row, fixed at construction from the 16 sp text size.
     */
    private final float rowHeight;
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        rowHeight = paint.getTextSize() * 2.2f;
    }

    public void setData(List<String> data) {
        this.data = data;
        // Resets the selection to the first entry; offset is left as it is.
        selectedIndex = 0;
        invalidate();
    }

    public void setSelected(int index) {
        // Out-of-range indexes are ignored, leaving the selection unchanged.
        if (index >= 0 && index < data.size()) {
            selectedIndex = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall unless the parent's spec forces another height.
        int height = resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f + offset;
        float x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selectedIndex) * rowHeight;
            // Entries more than one row beyond the top or bottom are skipped; the extra row keeps
            // partly visible entries drawn.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            // Distance from the centre as a fraction of half the height, capped at 1, so alpha
            // falls from 255 at the centre to 76 at the edges. With height 500, an entry at y 125
            // has distance 0.5 and alpha 255 × 0.65 = 165.
            float distance = Math.min(1f, Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            paint.setColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            // Subtracting half of descent plus ascent shifts the baseline so the text is centred
            // vertically on y.
            canvas.drawText(data.get(i), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down gives a positive offset and selects earlier entries. With
                // rowHeight 100, an offset of 60 becomes selectedIndex - 1 and offset -40. At the
                // first or last entry the loops stop and the offset keeps growing, so the list
                // follows the finger past its end until release.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A drag of one row moves the selection by one, up to the first and last entry.
                while (offset > rowHeight / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    offset -= rowHeight;
                }
                while (offset < -rowHeight / 2 && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    offset += rowHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // An empty list sends no callback; otherwise the listener hears the entry on every
                // release, even when it did not change.
                if (selectListener != null && selectedIndex < data.size()) {
                    selectListener.onSelect(selectedIndex, data.get(selectedIndex));
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(int index, String text);
    }
}
