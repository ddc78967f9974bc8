// Stand-in for ShareSDK's title bar of its authorize page: back button, divider, title, right slot.
package cn.sharesdk.framework;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {
    private final ImageView btnBack;
    private final TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        btnBack = new ImageView(context);
        tvTitle = new TextView(context);
        addView(btnBack);
        addView(new View(context));
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(new View(context));
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
