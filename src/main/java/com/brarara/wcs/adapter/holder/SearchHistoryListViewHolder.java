/*
 * Displays one search-history keyword string as the row text, with no listeners and no formatting.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.search_history_view_row)
public class SearchHistoryListViewHolder extends ItemViewHolder<String> {
    @ViewId(R.id.tv_keyword)
    public TextView keywordView;

    public SearchHistoryListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(String s, PositionInfo positionInfo) {
        // A null keyword leaves the TextView empty, because TextView treats null text as an empty
        // string.
        keywordView.setText(s);
    }


}
