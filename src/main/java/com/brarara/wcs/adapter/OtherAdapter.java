/*
 * Backs an AdapterView of ChannelItem labels, each cell showing a channel name. Two states blank a
 * cell's text while the item stays in the list: with visible false the last cell is blank, and the
 * cell at removePosition is blank until remove() drops that item. Callers mark a cell with
 * setRemove and then call remove. The list is held by reference, so addItem and remove also change
 * the caller's list.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarara.service.entity.ChannelItem;
import com.brarara.wcs.R;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private TextView itemTextView;
    /** 是否可见 */
    public boolean visible = true;
    /** 要删除的position */
    public int removePosition = -1;
    public List<ChannelItem> channelList;
    private Context context;

    public OtherAdapter(Context paramContext, List<ChannelItem> paramList) {
        this.context = paramContext;
        this.channelList = paramList;
    }

    /**
     * 获取频道列表
     */
    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    /**
     * Returns null when the list is null or empty; otherwise it indexes the list directly, so a
     * position out of range throws.
     */
    public ChannelItem getItem(int position) {
        if (channelList != null && channelList.size() != 0) {
            return channelList.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取视图
     */
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        // Inflates a new view on every call and never reuses convertView; the itemTextView field
        // is simply overwritten each time.
        View itemView = LayoutInflater.from(context).inflate(R.layout.label_item , null);
        itemTextView = (TextView) itemView .findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        itemTextView.setText(channel.getName());

        // While hidden, only the last cell (index size - 1, e.g. 4 of 5 items) shows empty text.
        if ((!this.visible) && (position == -1 + this.channelList.size())) {
            itemTextView.setText("");
        }
        if (removePosition == position ) {
            itemTextView.setText("");
        }
        return itemView;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * removePosition must already be set by setRemove. Resetting it to -1 after the removal stops
     * any cell from staying blank.
     */
    public void remove() {
        channelList.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without notifying, so the view refreshes only after the caller
     * calls notifyDataSetChanged.
     */
    public void setListDate(List<ChannelItem> list) {
        channelList = list;
    }

    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the change shows at the next rebind.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
