/*
 * Generic RecyclerView adapter where subclasses supply one layout id for all items and bind each
 * item in toBindViewHolder. The base class keeps the list, creates the holders and counts the
 * items.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter inflating attachLayoutRes() for every item and binding it in
 * toBindViewHolder.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseAdapter(Context context, List<T> datas) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract int attachLayoutRes();

    public abstract void toBindViewHolder(BaseViewHolder holder, int position, T item);

    /**
     * Shows the given items in place of the current ones.
     */
    public void refreshData(List<T> datas) {
        // The given list object itself is kept, so later changes to it appear after the next
        // notify.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(attachLayoutRes(), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        toBindViewHolder(holder, position, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
