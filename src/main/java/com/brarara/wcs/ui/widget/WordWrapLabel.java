/*
 * Lays out text tags in centred rows that wrap to the view's width, placing only the first 20
 * children. onMeasure pads and measures every child, counts the rows the first 20 need and sets
 * the height from that count. onLayout repeats the same greedy row fill, centres each row, places
 * the tags and starts an alternating slide-in on each.
 */
package com.brarara.wcs.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.Tags;

import java.util.ArrayList;

public class WordWrapLabel extends ViewGroup {

    // ******** Constant Definition Begin ****** //
    private final static int ROW_GAP = 25; // 行间距


    private final static int ITEM_SPACING = 30; // 标签水平间距

    private final static int VERTICAL_PADDING = 15; // 标签上下padding
    private final static int VERTICAL_MARGIN = 15; // 标签上下margin

    private final static int HORIZONTAL_PADDING = 30; // 标签水平方向左右padding

    private final static int MAX_VISIBLE_TAGS = 20; // 默认情况下最多展现的标签数目


    private Animation leftAnimation;
    private Animation rightAnimation;

    /**
     * Children from this index on are measured but never given a layout position.
     */
    private final static int MAX_TAG_COUNT = 20;

    // ******** Constant Definition End ****** //
    public WordWrapLabel(Context context) {
        super(context);
        initAnimations(context);
    }

    public WordWrapLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAnimations(context);
    }

    public WordWrapLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimations(context);
    }

    /**
     * Gives a checkerboard of slide-ins: a row's first tag arrives with item 2, so it gets
     * leftAnimation on even rows and rightAnimation on odd rows, then the choice alternates along
     * the row.
     */
    private Animation pickAnimation(int item, int row) {

        Animation animation = null;
        if (row % 2 == 0) {
            if (item % 2 == 0) {
                animation = leftAnimation;
            } else {
                animation = rightAnimation;
            }
        } else {
            if (item % 2 == 0) {
                animation = rightAnimation;
            } else {
                animation = leftAnimation;
            }
        }

        return animation;
    }

    private void initAnimations(Context context) {
        leftAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        rightAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
    }

    /**
     * The value becomes the text and the tag id is kept with setTag; padding is applied later in
     * onMeasure and onLayout.
     */
    public void generateLable(Tags tags) {

        TextView textView = new TextView(getContext());
        textView.setText(tags.tagValue);
        textView.setTag(tags.tagId);
        this.addView(textView);
    }

    public void generateLables(ArrayList<Tags> lables) {

        for (int i = 0; i < lables.size(); i++) {

            Tags tags = lables.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(tags.tagValue);
            textView.setTag(tags.tagId);
            this.addView(textView);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int count = this.getChildCount();

        int row = 0;

        int maxCount = ((count > MAX_TAG_COUNT) ? MAX_TAG_COUNT : count);

        int realRight = right - left;

        // Each pass builds one row from index, then advances index by the number of tags placed.
        for (int index = 0; index < maxCount; row++) {

            int width = 0;
            int nextAdvance = 0;
            int itemCount = 0;

            for (int i = index; i < maxCount; i++) {

                View v = this.getChildAt(i);
                int tempWidth = v.getMeasuredWidth();
                itemCount++;

                // A tag that overflows starts the next row, unless it is alone, in which case it
                // keeps the row with offset 0. E.g. width 320 with tags 100 and 120 fills
                // 130+150=280; a third tag of 80 reaches 390, so two tags stay and the offset is
                // (320-280-30)/2=5.
                if ((width + tempWidth + ITEM_SPACING) > realRight) {

                    if (itemCount == 1) {
                        nextAdvance = 0;
                    } else {
                        itemCount--;
                        nextAdvance = (realRight - width) / (itemCount * 2);
                        nextAdvance = (realRight - width - ITEM_SPACING) / 2;
                    }
                    break;
                }

                width += tempWidth + ITEM_SPACING;

                if (i == maxCount - 1) {

                    nextAdvance = (realRight - width) / (itemCount * 2);
                    nextAdvance = (realRight - width - ITEM_SPACING) / 2;

                }

            }

            int currentLeft = nextAdvance;
            int item = 1;

            for (int i = index; i < itemCount + index; i++) {

                item++;
                View tag = this.getChildAt(i);
                tag.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING);

                // Re-measured unconstrained after padding; a tag wider than the row is clamped to
                // the row width.
                tag.measure(0, 0);
                int tagWidth = tag.getMeasuredWidth();
                int h = tag.getMeasuredHeight();

                if (tagWidth > realRight) {
                    tagWidth = realRight;
                }

                currentLeft += tagWidth;
                // Uses the current tag's height, so with h 60 row 0 spans 25 to 85 and row 1 spans
                // 110 to 170.
                int rowBottom = (row + 1) * (h + ROW_GAP);

                tag.startAnimation(pickAnimation(item, row));
                tag.layout(currentLeft - tagWidth, rowBottom - h, currentLeft, rowBottom);
                currentLeft += ITEM_SPACING;
            }

            index += itemCount;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The reported width is 40 less than the spec size, and rows here are fitted against that
        // reduced width.
        width -= 40;


        int count = this.getChildCount();
        int maxCount = ((count > MAX_TAG_COUNT) ? MAX_TAG_COUNT : count);
        int row = 0;
        int height = 0;

        // Every child is padded and measured here, so measured widths exist for the row count
        // below and for onLayout.
        for (int i = 0; i < getChildCount(); i++) {

            View lable = this.getChildAt(i);

            lable.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING);
            lable.measure(0, 0);
        }

        for (int index = 0; index < maxCount; row++) {
            int currentWidth = 0;
            int currentCount = 0;


            for (int i = index; i < maxCount; i++) {

                View tag = this.getChildAt(i);
                int tempWidth = tag.getMeasuredWidth();

                currentCount++;

                // Same fill rule as onLayout: an oversized first tag keeps currentCount at 1 and
                // takes the row alone, so index always advances.
                if (currentCount > 1) {

                    if ((currentWidth + tempWidth + ITEM_SPACING) > width) {

                        currentCount--;
                        break;
                    }
                } else {


                    if ((currentWidth + tempWidth + ITEM_SPACING) > width) {

                        break;
                    }
                }

                currentWidth += tempWidth + ITEM_SPACING;

            }
            index += currentCount;
        }
        // All rows count as tall as the first child; with no children the height is 0.
        height = (row) * (ROW_GAP
                + (this.getChildAt(0) != null ? this.getChildAt(0).getMeasuredHeight() : 0));
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
