// Stand-in for the HERE SDK's OnMapRenderListener: told before and after each frame is drawn.
package com.here.android.mpa.mapping;

public interface OnMapRenderListener {
    void onPreDraw();

    void onPostDraw(boolean invalidated, long renderTime);

    void onSizeChanged(int width, int height);
}
