// Stand-in for the yjf offer wall SDK's empty-page placeholder: a centred "load failed" text.
package com.lorririo.yjf.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorririo.yjf.sdk.widget.Messages;

public class PlaceholderView extends FrameLayout {
    public PlaceholderView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(Messages.loadFailed);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
