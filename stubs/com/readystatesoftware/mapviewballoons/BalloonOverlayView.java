// Stand-in for the map balloons library's BalloonOverlayView: the balloon shown over a tapped item.
// a(Context, ViewGroup) builds its views (here a title and a snippet line), a(Item, ViewGroup) fills
// them from the item; setData shows an item.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
    private final LinearLayout layout;
    private TextView title;
    private TextView snippet;
    private View close;

    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        setPadding(10, 0, 10, balloonBottomOffset);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        a(context, layout);
        addView(layout);
    }

    protected void a(Context context, ViewGroup parent) {
        title = new TextView(context);
        snippet = new TextView(context);
        close = new TextView(context);
        ((TextView) close).setText("×");
        close.setOnClickListener(v -> setVisibility(View.GONE));
        parent.addView(title);
        parent.addView(snippet);
        parent.addView(close);
    }

    protected void a(Item item, ViewGroup parent) {
        if (title != null) {
            title.setText(item.getTitle());
            snippet.setText(item.getSnippet());
        }
    }

    public void setData(Item item) {
        layout.setVisibility(View.VISIBLE);
        a(item, layout);
    }

    void showClose(boolean show) {
        if (close != null) {
            close.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
