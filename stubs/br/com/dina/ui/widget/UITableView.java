// Stand-in for the UITableView library's UITableView: a vertical list of rows (basic title/summary/count rows
// or a caller's own views) built by commit(); a click on a clickable row reports its index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.ViewItem;

public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private final List<Object> items = new ArrayList<>();
    private final List<TextView> countViews = new ArrayList<>();
    private ClickListener clickListener;

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addBasicItem(String title) {
        addBasicItem(title, null, null);
    }

    public void addBasicItem(String title, String summary, String count) {
        items.add(new String[]{title, summary, count});
    }

    public void addViewItem(ViewItem item) {
        items.add(item);
    }

    /** Removes every row, so the items can be added again. */
    public void clear() {
        items.clear();
        countViews.clear();
        removeAllViews();
    }

    /** Builds the rows for the items added so far. */
    public void commit() {
        removeAllViews();
        countViews.clear();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            View row;
            boolean clickable;
            if (item instanceof ViewItem) {
                row = ((ViewItem) item).getView();
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                clickable = ((ViewItem) item).isClickable();
                countViews.add(null);
            } else {
                row = basicRow((String[]) item);
                clickable = true;
            }
            if (clickable) {
                final int index = i;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(index);
                        }
                    }
                });
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Changes the count text shown at the right of the basic row at index. */
    public void updateItemCount(int index, String count) {
        ((String[]) items.get(index))[2] = count;
        TextView countView = index < countViews.size() ? countViews.get(index) : null;
        if (countView != null) {
            countView.setText(count);
        }
    }

    private View basicRow(String[] item) {
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(item[0]);
        texts.addView(title);
        if (item[1] != null) {
            TextView summary = new TextView(context);
            summary.setText(item[1]);
            summary.setTextColor(Color.GRAY);
            texts.addView(summary);
        }
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView count = new TextView(context);
        count.setText(item[2]);
        row.addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        countViews.add(count);
        return row;
    }
}
