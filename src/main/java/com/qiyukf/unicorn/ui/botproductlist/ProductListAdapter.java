/*
 * Provides the list rows for one tab, as a BaseAdapter over the item list of a TabListBean. Each
 * row is inflated once and its views are kept in a ViewHolder stored as the view's tag.
 * initializeViews then fills either a shop header (item type "1") or a product row (item type
 * "0"). Tapping a product row does one of two things. It can pass the target URL to the host's
 * onMessageItemClickListener. Or it opens a BotProductDetailDoneDialog, whose done action is
 * forwarded to the callback given through setClickCallback.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.protocol.attach.model.BotProductListBean;
import com.qiyukf.unicorn.protocol.attach.model.TabListBean;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private List<BotProductListBean> items;

    private Context context;
    private BotProductDetailDoneDialog.ClickCallback clickCallback;

    public ProductListAdapter(Context context, TabListBean tabListBean) {
        // addDataList appends straight into whatever list getList returned here.
        this.items = tabListBean.getList();
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that before the new rows appear.
     */
    public void addDataList(List<BotProductListBean> dataList) {
        items.addAll(dataList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BotProductListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable across appends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows keep their old views and their old visibility. That is why each branch in
        // initializeViews sets the visibility of both sections.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ysf_item_bot_product_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BotProductListBean botProductListBean = getItem(position);
        initializeViews(botProductListBean, viewHolder);
        return convertView;
    }

    private void initializeViews(final BotProductListBean botProductListBean, ViewHolder holder) {
        // Rows of type "1" show the shop header and rows of type "0" show the product details. Any
        // other type leaves a recycled row showing its previous content.
        if ("1".equals(botProductListBean.getP_item_type())) {//type等于1的时候显示店铺栏
            holder.ysfLlBotProductShopParent.setVisibility(View.VISIBLE);
            holder.ysfItemBotProductInfoParent.setVisibility(View.GONE);

            holder.ysfIvItemBotProductShopName.setText(botProductListBean.getP_title());
            if (TextUtils.isEmpty(botProductListBean.getP_img())) {
                holder.ysfIvItemBotProductShopImg.setVisibility(View.GONE);
            } else {
                ImageLoaderKit.displayImage(botProductListBean.getP_img(),
                        holder.ysfIvItemBotProductShopImg,
                        holder.ysfIvItemBotProductShopImg.getWidth(),
                        holder.ysfIvItemBotProductShopImg.getHeight());
                holder.ysfIvItemBotProductShopImg.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(botProductListBean.getP_sub_title())) {
                holder.ysfTvItemBotProductSubTitle.setText(botProductListBean.getP_sub_title());
                holder.ysfTvItemBotProductSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.ysfTvItemBotProductSubTitle.setVisibility(View.GONE);
            }
        } else if ("0".equals(botProductListBean.getP_item_type())) {//type等于0的时候tab类型item显示出来

            holder.ysfLlBotProductShopParent.setVisibility(View.GONE);
            holder.ysfItemBotProductInfoParent.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(botProductListBean.getP_img())) {
                ImageLoaderKit.displayImage(botProductListBean.getP_img(),
                        holder.ysfIvBotProductDetailImg,
                        holder.ysfIvBotProductDetailImg.getWidth(),
                        holder.ysfIvBotProductDetailImg.getHeight());
                holder.ysfIvBotProductDetailImg.setVisibility(View.VISIBLE);
            } else {
                holder.ysfIvBotProductDetailImg.setVisibility(View.GONE);
            }

            holder.ysfTvBotProductDetailTitle.setText(botProductListBean.getP_title());
            holder.ysfTvBotProductDetailMoney.setText(botProductListBean.getP_attr_1());
            holder.ysfTvBotProductDetailSku.setText(botProductListBean.getP_attr_2());
            holder.ysfTvBotProductDetailStatus.setText(botProductListBean.getP_attr_3());
            holder.ysfTvBotProductDetailInfo.setText(botProductListBean.getP_sub_title());
            // The listener is set only on product rows. It is replaced on each bind so that the
            // closure uses the bean now shown in this row.
            holder.ysfItemBotProductInfoParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "url" row hands its target to the host's listener if one is registered;
                    // otherwise the tap does nothing.
                    if ("url".equals(botProductListBean.getType())) {//跳转网页
                        if (UnicornImpl.getOptions().onMessageItemClickListener != null) {
                            UnicornImpl.getOptions().onMessageItemClickListener.onURLClicked(context, botProductListBean.getTarget());
                        }
                    } else if ("block".equals(botProductListBean.getType())) {//弹出block
                        // A "block" row opens a detail dialog. Its done button forwards the bean
                        // and then dismisses that dialog.
                        BotProductDetailDoneDialog botProductDetailDoneDialog = new BotProductDetailDoneDialog(context);
                        botProductDetailDoneDialog.setBotProductListBean(botProductListBean);
                        botProductDetailDoneDialog.setCallback(new BotProductDetailDoneDialog.ClickCallback() {
                            @Override
                            public void onDoneClick(BotProductListBean botProductListBean) {
                                // clickCallback is read when the user taps, so a callback set
                                // after the rows were bound still takes effect.
                                if (clickCallback != null){
                                    clickCallback.onDoneClick(botProductListBean);
                                }
                                botProductDetailDoneDialog.dismiss();
                            }
                        });
                        botProductDetailDoneDialog.show();
                    }
                }
            });

        }
    }

    public void setClickCallback(BotProductDetailDoneDialog.ClickCallback clickCallback){
        this.clickCallback = clickCallback;
    }

    /**
     * Holds the view lookups for one inflated row so that getView does not search the layout on
     * every bind.
     */
    public class ViewHolder {
        private ImageView ysfIvItemBotProductShopImg;//店铺图标
        private TextView ysfIvItemBotProductShopName;//店铺名称
        private TextView ysfTvItemBotProductSubTitle;//副标题
        private ImageView ysfIvBotProductDetailImg;//图片
        private TextView ysfTvBotProductDetailTitle;//标题
        private TextView ysfTvBotProductDetailMoney;//钱
        private TextView ysfTvBotProductDetailSku;//sku
        private TextView ysfTvBotProductDetailStatus;//状态
        private TextView ysfTvBotProductDetailInfo;//描述

        private RelativeLayout ysfItemBotProductInfoParent;
        private LinearLayout ysfLlBotProductShopParent;

        public ViewHolder(View view) {
            ysfIvItemBotProductShopImg = view.findViewById(R.id.ysf_iv_item_bot_product_shop_img);
            ysfIvItemBotProductShopName = view.findViewById(R.id.ysf_tv_item_bot_product_shop_name);
            ysfTvItemBotProductSubTitle = view.findViewById(R.id.ysf_tv_item_bot_product_sub_title);
            ysfIvBotProductDetailImg = view.findViewById(R.id.ysf_iv_bot_product_detail_img);
            ysfTvBotProductDetailTitle = view.findViewById(R.id.ysf_tv_bot_product_detail_title);
            ysfTvBotProductDetailMoney = view.findViewById(R.id.ysf_tv_bot_product_detail_money);
            ysfTvBotProductDetailSku = view.findViewById(R.id.ysf_tv_bot_product_detail_sku);
            ysfTvBotProductDetailInfo = view.findViewById(R.id.ysf_tv_bot_product_detail_info);
            ysfTvBotProductDetailStatus = view.findViewById(R.id.ysf_tv_bot_product_detail_status);
            ysfItemBotProductInfoParent = view.findViewById(R.id.ysf_item_bot_product_info_parent);
            ysfLlBotProductShopParent = view.findViewById(R.id.ysf_ll_bot_product_shop_parent);
        }
    }

}
