// Stand-in for the Qiyu SDK's product dialog pager: one list page per tab, or the empty hint when
// a tab has no products.
package com.qiyukf.unicorn.ui.botproductlist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.qiyukf.unicorn.protocol.attach.model.TabListBean;

import java.util.ArrayList;
import java.util.List;

public class ProductListPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<TabListBean> tabs;
    private final String emptyHint;
    private final List<ProductListAdapter> adapters = new ArrayList<ProductListAdapter>();
    private BotProductDetailDoneDialog.ClickCallback clickCallback;

    public ProductListPagerAdapter(Context context, List<TabListBean> tabs, String emptyHint) {
        this.context = context;
        this.tabs = tabs;
        this.emptyHint = emptyHint;
    }

    public void setClickCallback(BotProductDetailDoneDialog.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        for (ProductListAdapter adapter : adapters) {
            adapter.setClickCallback(clickCallback);
        }
    }

    /** Would (un)subscribe to the chat service's product pages; there is no chat service here. */
    public void registerService(boolean register) {
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabListBean tab = tabs.get(position);
        View page;
        if (tab.getList() == null || tab.getList().isEmpty()) {
            TextView empty = new TextView(context);
            empty.setGravity(Gravity.CENTER);
            empty.setText(emptyHint);
            page = empty;
        } else {
            ProductListAdapter adapter = new ProductListAdapter(context, tab);
            adapter.setClickCallback(clickCallback);
            adapters.add(adapter);
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            page = list;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
