/*
 * Shows the detail page for one ad, passed in as the serializable "wallInfo" extra. On create it
 * asks DetailSDK to load the ad's details and hands it the handler. When MSG_SHOW_DETAIL arrives,
 * the handler fetches the DetailInfo from the SDK, builds the views with initViews and fills them
 * with bindDetail; MSG_TIMEOUT shows a toast and closes the screen. initViews must run before
 * bindDetail, because bindDetail writes into views and buttons that initViews looks up or creates.
 * Both download buttons make the same DetailSDK.downloadAd call.
 */
package com.brarara.wcs.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorririo.yjf.sdk.view.DetailSDK;
import com.lorririo.yjf.sdk.widget.DetailInfo;
import com.lorririo.yjf.sdk.widget.WallInfo;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YjfDetailActivity extends BaseViewActivity {

    /**
     * Codes matched against msg.what in the handler; any other code is ignored.
     */
    private static final int MSG_SHOW_DETAIL = 0;
    private static final int MSG_TIMEOUT = 11;
    private YjfDetailActivity activity;

    /**
     * Stays null until MSG_SHOW_DETAIL is handled, which is why the views that read it are built
     * only in the handler.
     */
    private DetailInfo detailInfo;
    private WallInfo wallInfo; // 广告信息

    private TextView contentView;
    private LinearLayout bgLayout; // 背景layout
    private ImageView iconView; // icon图标
    private ImageView image1View; // 详情截图1
    private ImageView image2View; // 详情截图2
    private TextView titleView; // 标题
    private TextView versionView; // 版本
    private TextView fileSizeView; // 文件大小
    private TextView descView; // 应用简介
    private TextView descContentView; // 应用简介内容
    private Button freeDownloadButton; // 免费下载按钮
    private Button freeDownloadButtonFull; // 免费下载按钮

    private LinearLayout smallLayout;
    private LinearLayout bigLayout;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        setContentView(R.layout.yjf_detail);
        activity = this;
        // Without an ad, no request is made and the screen stays on the bare layout; nothing
        // closes it.
        wallInfo = (WallInfo) getIntent().getSerializableExtra("wallInfo");
        if (wallInfo == null) {
            return;
        } else {
            DetailSDK.getInstance(activity).initDetailInfo(activity, wallInfo, handler);
        }
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        // Called only from the handler once the detail has arrived, so these lookups and the
        // button creation happen after the SDK reply.
        contentView = (TextView) findViewById(R.id.detail_content);
        contentView.setText("精彩无限，赢得积分");
        bgLayout = (LinearLayout) findViewById(R.id.bglayout);
        iconView = (ImageView) findViewById(R.id.detail_icon);
        image1View = (ImageView) findViewById(R.id.detail_image1);
        image2View = (ImageView) findViewById(R.id.detail_image2);
        titleView = (TextView) findViewById(R.id.detail_title);
        versionView = (TextView) findViewById(R.id.detail_version);
        fileSizeView = (TextView) findViewById(R.id.detail_filesize);
        descView = (TextView) findViewById(R.id.detail_description);
        descContentView = (TextView) findViewById(R.id.detail_desccontent);
        smallLayout = (LinearLayout) findViewById(R.id.smallLayout);
        bigLayout = (LinearLayout) findViewById(R.id.bigLayout);

        // The two download buttons are built in code: this one wraps its content and goes into
        // smallLayout, while the full-width one goes into bigLayout. bindDetail adds them and sets
        // their text and listeners.
        freeDownloadButton = new Button(this);
        freeDownloadButton.setBackgroundColor(this.getResources().getColor(R.color.btn_bg));
        freeDownloadButton.setTextColor(this.getResources().getColor(R.color.btn_font_color));
        // 设置布局参数
        LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        freeDownloadButton.setLayoutParams(wrapContentParams);
        // 免费下载按钮
        freeDownloadButtonFull = new Button(this);
        freeDownloadButtonFull.setBackgroundColor(this.getResources().getColor(R.color.btn_bg));
        freeDownloadButtonFull.setTextColor(this.getResources().getColor(R.color.btn_font_color));
        // 设置布局参数
        LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        freeDownloadButtonFull.setLayoutParams(fullWidthParams);
    }

    /**
     * 绑定显示对应的广告信息
     */
    private void bindDetail() {
        List<String> list = detailInfo.detail_picturesUrl;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() >= 1 && i != 0) {
                    if (i == 1) {
                    }
                }

            }
        }
        bgLayout.setBackgroundColor(this.getResources().getColor(R.color.bgground));
        // 设置标题
        setTitle(detailInfo.detail_first);
        // detail_first feeds both the activity title and titleView; detail_third, fourth, sixth
        // and seventh go to the version, file size, description heading and description body
        // views.
        titleView.setText(detailInfo.detail_first);
        versionView.setText(detailInfo.detail_third);
        fileSizeView.setText(detailInfo.detail_fourth);
        descView.setText(detailInfo.detail_sixth);
        descContentView.setText(detailInfo.detail_seventh);

        // A view can be added to only one parent, so this relies on initViews having just created
        // both buttons.
        smallLayout.addView(freeDownloadButton);
        bigLayout.addView(freeDownloadButtonFull);
        freeDownloadButton.setText("免费下载");
        freeDownloadButtonFull.setText("立即免费下载");
        freeDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the list screen's downloadAd(info), this call passes no ad.
                DetailSDK.getInstance(activity).downloadAd();

            }
        });
        freeDownloadButtonFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailSDK.getInstance(activity).downloadAd();
            }
        });
        // The icon is requested only when its URL is non-empty.
        if (StringUtils.isNotEmpty(detailInfo.detail_icon_Url)) {
            ImageLoader.getInstance().displayImage(detailInfo.detail_icon_Url, iconView);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls onDestroy on the same DetailSDK singleton that received the handler in
        // onCreateHandledException.
        DetailSDK.getInstance(this).onDestroy();
    }

    /**
     * Created in a field initializer on the main thread, so DetailSDK replies are handled on the
     * UI thread, where the views can be created and filled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_DETAIL:
                detailInfo = DetailSDK.getInstance(activity).getDetailInfo();
                initViews();
                bindDetail();

                break;
            // 请求详情超时
            case MSG_TIMEOUT:
                // A timeout or network error shows a short toast and then finishes the activity.
                Toast.makeText(activity, "网络超时或异常!", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
            }
        }
    };

}
