// Stand-in for the SlidingMenu library's SlidingMenu: a layout holding a left menu, a right (secondary) menu and
// the content above them. Showing a menu moves the content aside to uncover it; a horizontal swipe on the
// content, or a tap on it while a menu is open, does the same as the show calls. Menus open at once, with no
// fade or shadow drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    /** page is 0 for the left menu, 1 for the content and 2 for the right menu. */
    public interface MenuChangeListener {
        void changeListener(int page, float percent, int pixelsOffset);
    }

    private static final int PAGE_MENU = 0;
    private static final int PAGE_CONTENT = 1;
    private static final int PAGE_SECONDARY = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;
    private final int touchSlop;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean slidingSecondaryEnabled = true;
    private int page = PAGE_CONTENT;
    private OnOpenedListener onOpenedListener;
    private OnOpenListener secondaryOnOpenListener;
    private MenuChangeListener changeListener;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        secondaryFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        menuFrame.addView(LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryFrame.removeAllViews();
        secondaryFrame.addView(LayoutInflater.from(getContext()).inflate(layoutRes, secondaryFrame, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Any int is stored here, unlike the library, whose setMode throws IllegalStateException
        // for a value other than LEFT, RIGHT or LEFT_RIGHT.
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // Any int is stored here, unlike the library, which throws IllegalStateException for a
        // touch mode other than TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE.
        touchModeAbove = touchMode;
    }

    /** How much of the content stays in view while a menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        relayoutMenus();
    }

    public void setShadowWidthRes(int resId) {
        // No shadow is drawn: menus open at once.
    }

    public void setFadeDegree(float degree) {
        // No fade is drawn: menus open at once.
    }

    public void setSlidingSecondaryEnabled(boolean enabled) {
        slidingSecondaryEnabled = enabled;
    }

    public boolean isSlidingSecondaryEnabled() {
        return slidingSecondaryEnabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void setChangeListener(MenuChangeListener listener) {
        changeListener = listener;
    }

    public boolean isMenuShowing() {
        // Only the left menu counts here, unlike the library, whose isMenuShowing is also true
        // while the secondary menu is open.
        return page == PAGE_MENU;
    }

    public boolean isSecondaryMenuShowing() {
        return page == PAGE_SECONDARY;
    }

    public void showMenu() {
        moveTo(PAGE_MENU);
    }

    public void showSecondaryMenu() {
        moveTo(PAGE_SECONDARY);
    }

    public void showContent() {
        moveTo(PAGE_CONTENT);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void relayoutMenus() {
        ((LayoutParams) menuFrame.getLayoutParams()).rightMargin = behindOffset;
        ((LayoutParams) secondaryFrame.getLayoutParams()).leftMargin = behindOffset;
        menuFrame.requestLayout();
        secondaryFrame.requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentFrame.setTranslationX(offsetOf(page));
    }

    private int offsetOf(int target) {
        if (target == PAGE_MENU) {
            return menuWidth();
        }
        if (target == PAGE_SECONDARY) {
            return -menuWidth();
        }
        return 0;
    }

    private void moveTo(int target) {
        if (target == page) {
            return;
        }
        page = target;
        menuFrame.setVisibility(target == PAGE_MENU ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(target == PAGE_SECONDARY ? VISIBLE : INVISIBLE);
        int offset = offsetOf(target);
        contentFrame.setTranslationX(offset);
        if (changeListener != null) {
            changeListener.changeListener(target, 1f, offset);
        }
        if (target == PAGE_CONTENT) {
            return;
        }
        if (target == PAGE_SECONDARY && secondaryOnOpenListener != null) {
            secondaryOnOpenListener.onOpen();
        }
        // Runs at once inside the show call, since no slide is animated, unlike the library, which
        // reports an open menu when its scroll ends.
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    private boolean canShow(int target) {
        if (target == PAGE_MENU) {
            return mode == LEFT || mode == LEFT_RIGHT;
        }
        if (target == PAGE_SECONDARY) {
            return (mode == RIGHT || mode == LEFT_RIGHT) && slidingSecondaryEnabled;
        }
        return true;
    }

    /** A touch on the content: a tap closes an open menu, a horizontal swipe moves one page left or right. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchModeAbove == TOUCHMODE_NONE && page == PAGE_CONTENT) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return page != PAGE_CONTENT && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && (page != PAGE_CONTENT || touchModeAbove == TOUCHMODE_FULLSCREEN
                        || downX < touchSlop * 4 || downX > getWidth() - touchSlop * 4);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - downX;
        if (Math.abs(dx) <= touchSlop) {
            if (page != PAGE_CONTENT && onContent(downX)) {
                showContent();
            }
            return true;
        }
        int target = page + (dx > 0 ? -1 : 1);
        if (target >= PAGE_MENU && target <= PAGE_SECONDARY && canShow(target)) {
            moveTo(target);
        }
        return true;
    }

    private boolean onContent(float x) {
        float left = contentFrame.getTranslationX();
        return x >= left && x < left + getWidth();
    }
}
