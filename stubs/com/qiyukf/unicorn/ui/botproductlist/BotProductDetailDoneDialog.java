// Stand-in for the Qiyu SDK's bot product detail dialog: shows one product and a Done button that
// hands the product to the callback.
package com.qiyukf.unicorn.ui.botproductlist;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.protocol.attach.model.BotProductListBean;

public class BotProductDetailDoneDialog extends Dialog {
    private final TextView titleView;
    private final TextView infoView;
    private BotProductListBean bean;
    private ClickCallback callback;

    public BotProductDetailDoneDialog(Context context) {
        super(context);
        titleView = new TextView(context);
        infoView = new TextView(context);
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDoneClick(bean);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView);
        layout.addView(infoView);
        layout.addView(done);
        setContentView(layout);
    }

    public void setBotProductListBean(BotProductListBean bean) {
        this.bean = bean;
        titleView.setText(bean.getP_title());
        infoView.setText(bean.getP_sub_title());
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public interface ClickCallback {
        void onDoneClick(BotProductListBean botProductListBean);
    }
}
