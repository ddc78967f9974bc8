/*
 * Lets the single child of a ScrollView be dragged past its top or bottom edge and springs it back
 * on release. onLayout records the child's laid-out bounds in originalRect, and dispatchTouchEvent
 * uses them: ACTION_DOWN checks whether the scroll is at an edge, ACTION_MOVE shifts the child by
 * half the finger travel, and ACTION_UP restores the bounds with a short animation. Every event is
 * still handed to ScrollView, so normal scrolling goes on alongside the drag.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 回弹ScrollView
 */
public class ReboundScrollView extends ScrollView {
    private static final String TAG = "ElasticScrollView";

    // 记录子View初始的状态
    private Rect originalRect = new Rect();
    // 触摸事件开始时y坐标
    private float touchStartY;
    // 滑动到顶部时，是否可拉动子View
    private boolean wasAtTop = false;
    // 滑动到底部时，是否可拉动子View
    private boolean wasAtBottom = false;
    // 是否已拉动子View
    private boolean isMoved = false;
    // 子View
    private View contentView;

    // 手指拉动子View的阻力系数
    private static final float PULL_RESISTANCE = 0.5f;
    // 回弹动画持续时间
    private static final int REBOUND_DURATION_MS = 300;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context) {
        super(context);
    }

    /**
     * 判断滑动到顶部，是否可拉动子View
     */
    private boolean isAtTop() {
        // True when not scrolled, or when the child is shorter than the viewport plus the scroll
        // offset; a 600 px child in an 800 px view at scrollY 0 passes both this and isAtBottom.
        if( getScrollY() == 0 ||  contentView.getHeight() < (getHeight() + getScrollY())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断滑动到底部，是否可拉动子View
     */
    private boolean isAtBottom() {
        // The visible bottom edge has met the child's end, e.g. child 2000, view 800, scrollY 1200
        // gives 2000 <= 2000.
        if(contentView.getHeight() <= (getHeight() + getScrollY())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no child taken in onFinishInflate there is nothing to drag, so only plain scrolling
        // happens.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // 在该事件中判断触摸后，滑动到顶部或底部时，是否可拉动子ScrollView
                wasAtTop = isAtTop();
                wasAtBottom = isAtBottom();
                // 在触摸开始的时记录当前的y坐标值
                touchStartY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if (!wasAtTop && !wasAtBottom) {
                    // 尚不可拉动时，重新记录起点并判断是否到达顶部或底部
                    touchStartY = ev.getY();
                    wasAtTop = isAtTop();
                    wasAtBottom = isAtBottom();
                } else {
                    // 计算y坐标变化量
                    int deltaY = (int) (ev.getY() - touchStartY);

                    // 决定是否可拉动子ScrollView，以下3种情况都可拉动
                    boolean doMove = false;

                    // 1、触摸后，滑动到顶部的情况，不能继续往上滑动，可往下拉动
                    if (wasAtTop && deltaY > 0) {
                        doMove = true;
                    }

                    // 2、触摸后，滑动到底部的情况，不能继续往下滑动，可往上拉动
                    if (wasAtBottom && deltaY < 0) {
                        doMove = true;
                    }

                    // 3、同时处于顶部和底部（内容不足一屏）时，上下均可拉动子View
                    if (wasAtBottom && wasAtTop) {
                        // Content shorter than the view sets both flags, so a drag in either
                        // direction moves it.
                        doMove = true;
                    }

                    // 需要拉动子View时，按偏移量重新布局子View
                    if (doMove) {
                        // Half the finger travel is applied, so dragging 100 px down moves the
                        // child 50 px; the offset is always added to originalRect, so it never
                        // accumulates across moves.
                        float offsetY = PULL_RESISTANCE * deltaY;
                        contentView.layout(originalRect.left,  // 重置左上角坐标
                                originalRect.top + (int)offsetY,
                                originalRect.right,  // 重置右下角坐标
                                originalRect.bottom + (int)offsetY);
                        // 更新已拉动子View的标志位
                        isMoved = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                // 如果子View已拉动，这里松开手后，可加入回弹动画
                if (isMoved) {
                    // 恢复左上角和右下角坐标，通过回弹动画实现
                    TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
                    // The child is laid back at originalRect just below, so the real bounds are
                    // restored at once and the animation only draws the return from the dragged
                    // position.
                    animation.setDuration(REBOUND_DURATION_MS);
                    contentView.startAnimation(animation);

                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                    wasAtTop = false;
                    wasAtBottom = false;
                    isMoved = false;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        // 取第一个子View
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // originalRect is refreshed after every layout pass, so the rest position follows size
        // changes.
        super.onLayout(changed, l, t, r, b);

        if (contentView == null) {
            return;
        }

        // 记录下初始子View的位置
        originalRect.set(contentView.getLeft(), contentView.getTop(),
                contentView.getRight(), contentView.getBottom());
    }
}
