// Stand-in for the Qiyu SDK's bot product list entry.
package com.qiyukf.unicorn.protocol.attach.model;

public class BotProductListBean {
    private String type;
    private String p_item_type;
    private String p_img;
    private String p_title;
    private String p_sub_title;
    private String p_attr_1;
    private String p_attr_2;
    private String p_attr_3;
    private String target;

    public String getType() { return type; }
    public String getP_item_type() { return p_item_type; }
    public String getP_img() { return p_img; }
    public String getP_title() { return p_title; }
    public String getP_sub_title() { return p_sub_title; }
    public String getP_attr_1() { return p_attr_1; }
    public String getP_attr_2() { return p_attr_2; }
    public String getP_attr_3() { return p_attr_3; }
    public String getTarget() { return target; }
}
