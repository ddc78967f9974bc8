/*
 * Holds a menu and a content view side by side and slides between them by scrolling. initViews
 * adds both and registers a one-shot layout listener, which re-adds them with pixel sizes: the
 * menu is narrower than the view by a fixed edge, and the content is full width. The listener then
 * scrolls past the menu. toggleSidebar scrolls to 0 or to the menu width and flips opened. Tapping
 * the content while the menu is open closes it.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class SlideHorizontalScrollView extends HorizontalScrollView {
    
	/**
	 * True while the menu is shown; only toggleSidebar changes it.
	 */
	private Boolean opened = false;
    private int menuOffsetPx = 0;
    private final int edgeOffsetDp = 45;
    private Context context;
    
    public SlideHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlideHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideHorizontalScrollView(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * getChildAt(0) must already be a ViewGroup. The menu goes in at index 0 and the content at
     * index 1, the order that toggleSidebar and onInterceptTouchEvent rely on.
     */
    public void initViews(View menu, View content) {
        ViewGroup container = (ViewGroup) this.getChildAt(0);
        
        
        menu.setVisibility(View.GONE);
        container.addView(menu);
        
        content.setVisibility(View.VISIBLE);
        container.addView(content);
        
        // We need to make sure we get the size of at least the first element/Listview
        ViewTreeObserver vto = this.getViewTreeObserver();
        MyOnGlobalLayoutListener myListener = new MyOnGlobalLayoutListener(container, new View[] { menu, content } );
        vto.addOnGlobalLayoutListener(myListener);
    }
    
    void init(Context context) {
        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.0, 45 * 2 + 0.5 = 90.5, which truncates to
        // 90.
        menuOffsetPx = (int) (edgeOffsetDp * scale + 0.5f);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setVerticalFadingEdgeEnabled(false);   
        this.context = context;
    }

    protected boolean touchingContent = false;
    
    /**
     * Never consumes touches, so dragging does not scroll; the position changes only through
     * smoothScrollTo and scrollBy.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This is where we will either:
        // - Consume the event by scrolling closed
        // - Not intercept (allowing the click to pass on the the next view)
        boolean handled = false;
        
        if (this.isOpening()) {
            int action = ev.getAction();
            
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                // First determine whether we clicked ON the content! We should *ignore* otherwise.
                // Otherwise, we end up closing the menu if we tap anywhere but the menu!
                ViewGroup container = (ViewGroup) this.getChildAt(0); // container LinearLayout element
                if (container.getChildCount() >= 2) {
                    View mContent = container.getChildAt(1);
                    
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    if (mContent.getLeft() < x && mContent.getRight() > x &&
                        mContent.getTop() < y &&  mContent.getBottom() > y) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            this.touchingContent = true;
                        }
                        if (touchingContent && action == MotionEvent.ACTION_UP) {
                            // It's an UP *and* we were previously touching this content - must have been a click
                            touchingContent = false;
                            this.closeSidebar();
                            handled = true;                        
                        }
                        
                    } else {
                        // Ignore touches outside the mContent range.
                        touchingContent = false;
                    }   
                }
                
            }
                      
        }
        return handled;
    }       
    
    /**
     * With width 720 and an edge of 90, the menu is 630 px: opening scrolls to 0 and closing
     * scrolls to 630. The menu is made visible here because initViews left it GONE.
     */
    public void toggleSidebar() {
        ViewGroup container = (ViewGroup) this.getChildAt(0);
        if (container.getChildCount() > 0) { 
            View menu = container.getChildAt(0);
            int menuWidth = menu.getMeasuredWidth();
            menu.setVisibility(View.VISIBLE);
            if (!opened) {
                this.smoothScrollTo(0, 0);
                
            } else {
                this.smoothScrollTo(menuWidth, 0); 
            }
            
            opened = !opened;
        }
    }
    
    public boolean isOpening() {
        return opened;
    }
    
    public void openSidebar() {
        if (!this.isOpening()) {
            this.toggleSidebar();
        }
        
    }
    
    public void closeSidebar() {
        if (this.isOpening()) {
            this.toggleSidebar();
        }
    }
    
	class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		ViewGroup parentView;
		View[] childViews;
		int visibleCount;
		int scrollOffset = 0;
		
		public MyOnGlobalLayoutListener(ViewGroup pv, View[] cv) {
			parentView = pv;
			childViews = cv;
			visibleCount = 1;
		}
		
		@Override
		public void onGlobalLayout() {
			final SlideHorizontalScrollView me = SlideHorizontalScrollView.this;
			// Unregisters itself first, so the resizing runs only once.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this); // take me off the listener list
			
			// Removes the views added in initViews and re-adds them with sizes taken from the
			// now-measured scroll view.
			parentView.removeViewsInLayout(0, childViews.length); // remove all children
			
			int w = me.getMeasuredWidth();
			int h = me.getMeasuredHeight();
			
			int[] dims = new int[2];
			scrollOffset = 0;
			
			for (int i = 0; i < childViews.length; i++ ) {
				dims[0] = w;
				dims[1] = h;
				
				if (i == 0) {
					dims[0] = w - menuOffsetPx;
				}
				
				parentView.addView(childViews[i], dims[0], dims[1]);
				
				// visibleCount is 1, so the offset equals the menu width alone and the first
				// scroll shows the content.
				if (i < visibleCount) {
					scrollOffset += dims[0];
				}
			}
			
			// The scroll is posted so it runs after the current layout pass has placed the
			// re-added children; opened stays false, matching this closed position.
			new Handler().post(new Runnable() { public void run() { me.scrollBy(scrollOffset, 0); }	});
		}
	}

	
}
