/*
 * Draws a translucent section index bar along the right edge of a ListView and scrolls the list to
 * the section under the finger. While dragging, it also shows a large preview of the selected
 * letter. The owning view must forward draw, onTouchEvent and onSizeChanged, and onSizeChanged
 * must come first because indexBounds stays null until then. A state machine (hidden, fading in,
 * shown, fading out) is stepped by handler messages about 10 ms apart, and alpha scales the bar's
 * opacity.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexScroller {
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_FADING_IN = 1;
	private static final int STATE_SHOWN = 2;
	private static final int STATE_FADING_OUT = 3;

	/**
	 * Ranges from 0 to 1 and multiplies the background and letter alpha in draw.
	 */
	private float alpha;
	private int state = STATE_HIDDEN;

	private RectF indexBounds;
	private int width;
	private int height;
	private float density;
	private float scaledDensity;
	/**
	 * -1 means no drag is in progress, so no preview is drawn.
	 */
	private int selectedIndex = -1;
	private float indexWidth;
	private float indexPadding;
	private float previewPadding;
	private boolean dragging = false;
	private ListView listView = null;
	private SectionIndexer sectionIndexer = null;
	private String[] sections = null;

	public IndexScroller(Context context, ListView lv) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		listView = lv;

		// The sections are read from whatever adapter the list holds now. If none is set yet,
		// sections stay null until setAdapter is called again.
		setAdapter(listView.getAdapter());
		indexWidth = 20 * density;
		indexPadding = 10 * density;
		previewPadding = 5 * density;
	}
	
	public void draw(Canvas canvas) {
		if (state == STATE_HIDDEN) {
			return;
		}

		// Draw background
		Paint indexbarPaint = new Paint();
		indexbarPaint.setColor(Color.BLACK);
		// At full alpha the background is black at 64 of 255.
		indexbarPaint.setAlpha((int) (64 * alpha));
		indexbarPaint.setAntiAlias(true);
		canvas.drawRoundRect(indexBounds, 5 * density, 5 * density,
				indexbarPaint);

		if (sections != null && sections.length > 0) {
			// Preview is shown when dragging
			if (selectedIndex >= 0) {
				Paint previewPaint = new Paint();
				previewPaint.setColor(Color.BLACK);
				previewPaint.setAlpha(96);
				previewPaint.setAntiAlias(true);
				previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				Paint previewTextPaint = new Paint();
				previewTextPaint.setColor(Color.WHITE);
				previewTextPaint.setAntiAlias(true);
				previewTextPaint.setTextSize(50 * scaledDensity);

				float previewTextWidth = previewTextPaint
						.measureText(sections[selectedIndex]);
				// The preview is a square whose side is the text height plus padding on both
				// sides, centred in the view.
				float previewSize = 2 * previewPadding
						+ previewTextPaint.descent()
						- previewTextPaint.ascent();
				RectF previewRect = new RectF((width - previewSize) / 2,
						(height - previewSize) / 2, (width - previewSize) / 2
								+ previewSize, (height - previewSize) / 2
								+ previewSize);

				canvas.drawRoundRect(previewRect, 5 * density, 5 * density,
						previewPaint);
				canvas.drawText(sections[selectedIndex], previewRect.left
						+ (previewSize - previewTextWidth) / 2 - 1, previewRect.top
						+ previewPadding - previewTextPaint.ascent() + 1,
						previewTextPaint);
			}
			
			// Draw letters
			Paint indexPaint = new Paint();
			indexPaint.setColor(Color.WHITE);
			indexPaint.setAlpha((int) (255 * alpha));
			indexPaint.setAntiAlias(true);
			indexPaint.setTextSize(12 * scaledDensity);

			// Splits the padded bar height evenly per section. For example, a 400 px bar with 20
			// px padding and 26 sections gives (400 - 40) / 26 ≈ 13.8 px per letter.
			float sectionHeight = (indexBounds.height() - 2 * indexPadding)
					/ sections.length;
			// This centres the text height in its slot, and subtracting the negative ascent then
			// gives the baseline.
			float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint
					.ascent())) / 2;
			for (int i = 0; i < sections.length; i++) {
				float paddingLeft = (indexWidth - indexPaint
						.measureText(sections[i])) / 2;
				canvas.drawText(sections[i], indexBounds.left + paddingLeft,
						indexBounds.top + indexPadding + sectionHeight * i
								+ paddingTop - indexPaint.ascent(), indexPaint);
			}

		}
	}
	
	/**
	 * The default constructor binds the handler to the creating thread's Looper, so the scroller
	 * must be built on a thread with one, such as the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (state) {
			case STATE_FADING_IN:
				// Each frame closes a fifth of the remaining gap. From 0, alpha passes 0.9 after
				// 11 frames (1 - 0.8^11 ≈ 0.91) and snaps to 1.
				alpha += (1 - alpha) * 0.2;
				if (alpha > 0.9) {
					alpha = 1;
					setState(STATE_SHOWN);
				}
				listView.invalidate();
				// This frame is still scheduled after reaching shown, so 10 ms later the shown
				// case starts a fade-out unless a touch has cancelled it.
				scheduleFrame(10);
				break;
			case STATE_SHOWN:
				setState(STATE_FADING_OUT);
				break;
			case STATE_FADING_OUT:
				// Alpha shrinks by a fifth per frame, so from 1 it drops below 0.1 after 11 frames
				// and snaps to 0.
				alpha -= alpha * 0.2;
				if (alpha < 0.1) {
					alpha = 0;
					setState(STATE_HIDDEN);
				}
				listView.invalidate();
				scheduleFrame(10);
				break;
			}
		}
	};

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// If down event occurs inside index bar region, start indexing
			if (state != STATE_HIDDEN && isTouchInBar(ev.getX(), ev.getY())) {
				setState(STATE_SHOWN);

				// It demonstrates that the motion event started from index bar
				dragging = true;

				// Determine which visible item we should scroll to
				selectedIndex = sectionForY(ev.getY());
				listView.setSelection(sectionIndexer
						.getPositionForSection(selectedIndex));
				listView.invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Dragging and this reset only end on ACTION_UP.
				selectedIndex = -1; // Make sure we dont display selection
									// preview
			}
			if (state == STATE_SHOWN) {
				setState(STATE_FADING_OUT);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Check if motion event is still within index bounds
				if (isTouchInBar(ev.getX(), ev.getY())) {
					selectedIndex = sectionForY(ev.getY());
					listView.setSelection(sectionIndexer
							.getPositionForSection(selectedIndex));
					listView.invalidate();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Call this to update index bounds when size is changed */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		// The bar is indexWidth wide, inset by indexPadding from the right, top and bottom. At
		// density 2 with w=720 and h=1000, it spans 660 to 700 horizontally and 20 to 980
		// vertically.
		indexBounds = new RectF(w - indexPadding - indexWidth, indexPadding, w
				- indexPadding, h - indexPadding);
	}

	public void show() {
		// A fade-in starts only from hidden.
		if (state == STATE_HIDDEN) {
			setState(STATE_FADING_IN);
		} else if (state == STATE_FADING_OUT) {
			setState(STATE_FADING_OUT);
		}
	}

	public void hide() {
		// Only a fully shown bar starts fading out here.
		if (state == STATE_SHOWN) {
			setState(STATE_FADING_OUT);
		}
	}

	/** Takes the sections from the adapter if it is a SectionIndexer */
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			this.sectionIndexer = (SectionIndexer) adapter;
			// getSections must return a String array for this cast. An adapter that is not a
			// SectionIndexer leaves the previous sections in place.
			sections = (String[]) this.sectionIndexer.getSections();
		}
	}

	private void setState(int state) {
		// Values outside the four states are ignored.
		if (state < STATE_HIDDEN || state > STATE_FADING_OUT)
			return;

		this.state = state;
		switch (this.state) {
		case STATE_HIDDEN:
			handler.removeMessages(0);
			break;
		case STATE_FADING_IN:
			// A fade-in always restarts from fully transparent with an immediate frame.
			alpha = 0;
			scheduleFrame(0);
			break;
		case STATE_SHOWN:
			handler.removeMessages(0);
			break;
		case STATE_FADING_OUT:
			scheduleFrame(0);
			break;
		}
	}

	private boolean isTouchInBar(float x, float y) {
		// Any x at or right of the left edge counts, and y must fall within the bar's top and
		// bottom.
		return x >= indexBounds.left && y >= indexBounds.top
				&& y <= indexBounds.top + indexBounds.height();
	}

	private int sectionForY(float y) {
		if (sections == null || sections.length == 0) {
			return 0;
		} else {
			// Touches above the first slot clamp to 0, and touches in or below the bottom padding
			// clamp to the last section.
			if (y < indexBounds.top + indexPadding) {
				return 0;
			} else if (y >= indexBounds.top + indexBounds.height() - indexPadding) {
				return sections.length - 1;
			} else {
				// With top 20, padding 20, height 960 and 26 sections, a slot is about 35.4 px, so
				// y=200 gives (200 - 40) / 35.4 ≈ 4.5, truncated to section 4.
				return (int) ((y - indexBounds.top - indexPadding) / ((indexBounds
						.height() - 2 * indexPadding) / sections.length));
			}
		}
	}
	
	private void scheduleFrame(long delay) {
		// Removing pending messages first keeps a single frame queued, so repeated state changes
		// never run parallel animation loops.
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}
}
