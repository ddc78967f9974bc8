/*
 * Holds a reorderable set of channel labels that the user drags, adds to and removes from.
 * exchange moves an item and records its target as holdPosition, so the next getView blanks that
 * cell as a drop placeholder. setRemove blanks a cell, and remove later deletes it. listChanged
 * records any reorder, add or removal so the caller can tell the list was edited. With the tag
 * "user", the first three cells are shown disabled.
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

/**
 *        拖拽适配器，实现拖动排序效果     
 */
public class DragAdapter extends BaseAdapter {
	
    private static final String TAG = "DragAdapter";
    /**是否显示底部的ITEM */
    private boolean isItemShow = false;
    private Context context;
    /**控制的postion */
    private int holdPosition;
    /**是否改变*/
    private boolean isChanged = false;
    /**列表是否被修改过 */
    private boolean listChanged = false;
    /**是否可见 */
    public boolean isVisible = true;
    /**可以拖动的列表 */
    public List<ChannelItem> channelList;
    /**TextView 频道内容 */
    private TextView itemText;
    /**
     * Set through setTag; the value "user" disables positions 0 to 2 in getView.
     */
    private String tag;
    /**要删除的position */
    public int remove_position = -1;    
    public DragAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    /**
     @return the isListChanged
     */
    public boolean isListChanged() {
        return listChanged;
    }
    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return (null == channelList ? 0 : channelList.size());
    }
    
    @Override
    public ChannelItem getItem(int position) {
        if(null!=channelList&& channelList.size()!=0){
            return channelList.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * A fresh view is inflated on every call with no recycling, so each cell state below is
     * rebuilt from the adapter fields on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.label_item, null);
        itemText = (TextView) view.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        itemText.setText(channel.getName());

        if(null != tag && "user".equals(tag) && position < 3) {
            itemText.setEnabled(false);
        } else {
            itemText.setEnabled(true);
        }
        
        // After exchange, the cell at holdPosition is drawn blank and selected once, unless
        // setShowDropItem(true) is in effect; clearing isChanged makes later binds show the item
        // normally.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            itemText.setText("");
            itemText.setSelected(true);
            itemText.setEnabled(true);
            isChanged = false;
        } 
        // While hidden through setVisible(false), the last cell is drawn blank and selected.
        if (!isVisible && (position == -1 + channelList.size())) {
            itemText.setText("");
            itemText.setSelected(true);
            itemText.setEnabled(true);
        }
        // A cell marked by setRemove shows no text until remove() deletes it.
        if(remove_position == position){
            itemText.setText("");
        }
        
        return view;       
    }
    /**排序的方法 */
    public void exchange(int oldposition, int newposition) {
        // Insertion happens before removal, so the indexes are adjusted. For [A,B,C,D],
        // exchange(0,2) adds A at 3 giving [A,B,C,A,D], then removes index 0, leaving [B,C,A,D].
        // exchange(2,0) adds C at 0 giving [C,A,B,C,D], then removes index 3, leaving [C,A,B,D].
        holdPosition = newposition;
        ChannelItem dragItem = getItem(oldposition);
        if (oldposition < newposition) {
            channelList.add(newposition + 1, dragItem);
            channelList.remove(oldposition);
        } else {
            channelList.add(newposition, dragItem);
            channelList.remove(oldposition + 1);
        }
        isChanged = true;   //列表排序。注意原来的列表的size始终没有变
        listChanged = true;
        notifyDataSetChanged();
    }
    /**列表的隐藏效果 */
    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    /**isVisible */
    public boolean isVisible(){
        return isVisible;
    }
    /** 要删除的position*/
    public void remove(){
        // Needs a valid index from setRemove first; resetting to -1 stops any cell from being
        // blanked afterwards.
        channelList.remove(remove_position);
        remove_position=-1;
        listChanged=true;
        notifyDataSetChanged();
    }
    /** 要删除的position*/
    public void setRemove(int position){
        remove_position = position;
        notifyDataSetChanged();
    }
    /**添加数据 */
    public void addItem(ChannelItem channel){
        channelList.add(channel);
        listChanged=true;
        notifyDataSetChanged();
    }
    /**设置拖拽列表的数据 */
    public void setListDate(List<ChannelItem> list){
        // Replaces the reference without notifying or setting listChanged, so the view refreshes
        // only on a later notifyDataSetChanged.
        channelList = list;
    } 
    /**设置当前拖动到的列的position颜色 */
    public void setShowDropItem(boolean show){
        isItemShow = show;
    }
    /**获取拖拽的列表 */
    public List<ChannelItem> getChannnelLst(){
        return channelList;
    }

	public void setTag(String tag) {
		this.tag = tag;
	}
}
