/*
 * Draws a TextView with a rectangular outline in the same color as its text. Each constructor sets
 * the text color and makes borderPaint a 1.2-pixel stroke. onDraw paints the text first and the
 * outline over it, and setBorderTextColor changes the text and the outline together.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class BorderTextView extends TextView {

	/**
	 * The outline is inset by this amount on every side, so a 100 by 40 view gets a rectangle from
	 * (1.2, 1.2) to (98.8, 38.8).
	 */
	private float strokeWidth = 1.2f;
	private float borderRadius = 7.5f;
	private Paint borderPaint = new Paint();
	private int borderTextColor = Color.BLACK;
	private int textSize = 12;
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	public BorderTextView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		setTextColor(borderTextColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The color is reapplied on each draw, so a later setBorderTextColor call also shows in
		// the outline.
		borderPaint.setColor(borderTextColor);
		canvas.drawRect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth, borderPaint);
		setBackgroundColor(Color.WHITE);
	}

	public void setBorderTextColor(int borderColor) {
		this.borderTextColor = borderColor;
		setTextColor(borderColor);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderTextColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textColor", Color.BLACK);
		textSize = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textSize", 12);
		setTextColor(borderTextColor);
		// When the layout gives no textSize, the 12 sp default is applied here; otherwise the
		// superclass has already applied the layout's value.
		if (attrs.getAttributeValue(ANDROID_NAMESPACE, "textSize") == null) {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
	}

	public BorderTextView(Context context, int textColor) {
		super(context);
		borderTextColor = textColor;
		setTextColor(borderTextColor);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
	}

}
