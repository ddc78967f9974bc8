/*
 * Rebuilds the flipper from a notice list as one single-line title view per notice, and cycles
 * them with fades only when there is more than one. Each line opens WebActivity with the notice's
 * title and URL when tapped. The flip interval is read from the first notice only.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.ui.WebActivity;

import java.util.List;

/**
 * Headline strip that rolls through the hot notices one line at a time; tapping a line opens the
 * notice's page.
 */
public class PublicNoticeView extends ViewFlipper {
    /**
     * Fallback flip interval in milliseconds, used when the first notice gives zero or less.
     */
    private static final int DEFAULT_INTERVAL = 3000;

    public PublicNoticeView(Context context) {
        super(context);
    }

    public PublicNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotices(List<HotNotice> notices) {
        // Stopping and clearing first means a repeated call replaces the old lines rather than
        // adding to them. A null or empty list leaves the strip blank and stopped.
        stopFlipping();
        removeAllViews();
        if (notices == null || notices.isEmpty()) {
            return;
        }
        for (final HotNotice notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice.getTitle());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The lambda captures this loop's notice, so each line opens its own page; a notice
            // with an empty or null URL makes its line do nothing on tap.
            textView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(notice.getUrl())) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("title", notice.getTitle());
                    intent.putExtra("url", notice.getUrl());
                    getContext().startActivity(intent);
                }
            });
            addView(textView);
        }
        // Only the first notice's interval counts; for example, an interval of 0 there gives 3000
        // ms for every line.
        int interval = notices.get(0).getInterval();
        setFlipInterval(interval > 0 ? interval : DEFAULT_INTERVAL);
        // A single notice stays still, with no animation and no flipping.
        if (notices.size() > 1) {
            setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            startFlipping();
        }
    }
}
