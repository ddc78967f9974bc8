// Stand-in for the Qiyu SDK's bot product tab: its name and products.
package com.qiyukf.unicorn.protocol.attach.model;

import java.util.List;

public class TabListBean {
    private String tab_name;
    private List<BotProductListBean> list;

    public String getTab_name() {
        return tab_name;
    }

    public List<BotProductListBean> getList() {
        return list;
    }
}
