/*
 * Shows a full-screen dialog, anchored to the bottom, that lists tabbed product or order data: one
 * ViewPager page per TabListBean, up to four text tabs above it, and an underline image that
 * follows the pager. The constructor inflates the layout. findView then wires the views and
 * listeners and sizes the underline to one tab slot. initView either shows the empty hint or
 * builds the pager adapter and selects page 0. The shared currentIndex is updated by
 * onPageSelected and by tab clicks, and it tells processTabLineLocation which way a drag is
 * heading. cancel releases the adapter through registerService(false) before dismissing.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.model.BotProductActionBean;
import com.qiyukf.unicorn.protocol.attach.model.TabListBean;
import com.qiyukf.unicorn.widget.ViewPagerFixed;

import java.util.List;

public class ProductAndOrderListDialog extends Dialog implements View.OnClickListener {
    private TextView ysfTvDialogProductListTitle;
    private ImageView ysfIvDialogProductListClose;
    private TextView ysfTvDialogProductListTab1;
    private TextView ysfTvDialogProductListTab2;
    private TextView ysfTvDialogProductListTab3;
    private TextView ysfTvDialogProductListTab4;
    private ViewPagerFixed ysfVpDialogProductList;
    private TextView ysfTvDialogProductListEmpty;
    private ImageView ysfImDialogProductListLine;
    private LinearLayout ysfFlDialogProductListParent;
    private LinearLayout ysfLlDialogProductListTabParent;

    private View contentView;

    private Context context;
    private String title;
    private String emptyHint;
    private List<TabListBean> datas;

    /**
     * Screen width in pixels, read once in findView. Each tab slot is screenWidth / tabCount wide,
     * and every underline position is a multiple or fraction of that slot.
     */
    private int screenWidth;
    private int tabCount = 0;
    /**
     * Index of the page last settled on, written by onPageSelected and onClick.
     * processTabLineLocation compares it with the pager's scroll position to tell a rightward drag
     * from a leftward one.
     */
    private int currentIndex = 0;

    private ProductListPagerAdapter productListPagerAdapter;


    public ProductAndOrderListDialog(Context context, List<TabListBean> datas) {
        this(context, datas, "", "");
    }

    /**
     * datas must not be null, because its size becomes tabCount right away. All view setup runs
     * from the constructor through init, so the dialog is fully built before show is called.
     */
    public ProductAndOrderListDialog(@NonNull Context context, List<TabListBean> datas, String title, String emptyHint) {
        super(context, R.style.ysf_popup_dialog_style);
        this.datas = datas;
        this.tabCount = datas.size();
        this.title = title;
        this.emptyHint = emptyHint;
        this.context = context;
        BotProductActionBean botProductActionBean = new BotProductActionBean();
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_product_and_order_list, null);
        setContentView(contentView);
        // Back presses do not close the dialog; the close icon is the exit, and it goes through
        // cancel so the adapter is released.
        setCancelable(false);
        findView();
        initView();
    }

    private void findView() {
        ysfFlDialogProductListParent = contentView.findViewById(R.id.ysf_ll_dialog_product_list_content);
        ysfTvDialogProductListTitle = contentView.findViewById(R.id.ysf_tv_dialog_product_list_title);
        ysfIvDialogProductListClose = contentView.findViewById(R.id.ysf_iv_dialog_product_list_close);
        ysfTvDialogProductListTab1 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab1);
        ysfTvDialogProductListTab2 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab2);
        ysfTvDialogProductListTab3 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab3);
        ysfTvDialogProductListTab4 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab4);
        ysfImDialogProductListLine = contentView.findViewById(R.id.ysf_im_dialog_product_list_line);
        // The underline is one tab slot wide, for example 1080 px with 3 tabs gives 360 px. The
        // zero check keeps an empty list from dividing by zero here.
        screenWidth = ScreenUtils.getScreenWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
        if (tabCount != 0) {
            layoutParams.width = screenWidth / tabCount;
        }
        ysfImDialogProductListLine.setLayoutParams(layoutParams);
        ysfVpDialogProductList = contentView.findViewById(R.id.ysf_vp_dialog_product_list);
        ysfTvDialogProductListEmpty = contentView.findViewById(R.id.ysf_tv_dialog_product_list_empty);
        ysfLlDialogProductListTabParent = contentView.findViewById(R.id.ysf_ll_dialog_product_list_tab_parent);
        ysfIvDialogProductListClose.setOnClickListener(this);
        ysfTvDialogProductListTab1.setOnClickListener(this);
        ysfTvDialogProductListTab2.setOnClickListener(this);
        ysfTvDialogProductListTab3.setOnClickListener(this);
        ysfTvDialogProductListTab4.setOnClickListener(this);

        // Keeps the tab colours and the underline in step with swipes, not only with tab taps.
        ysfVpDialogProductList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                NimLog.test("position:" + position + "currentIndex:" + currentIndex + "offset" + positionOffset);
                // Moves the underline continuously while a page is being dragged, before the page
                // settles.
                processTabLineLocation(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab to the default colour, then highlights only the selected one in
                // blue. Positions above 3 leave all four tabs grey.
                resetTextView();
                switch (position) {
                    case 0:
                        ysfTvDialogProductListTab1.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 1:
                        ysfTvDialogProductListTab2.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 2:
                        ysfTvDialogProductListTab3.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 3:
                        ysfTvDialogProductListTab4.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                }
                // Recorded after highlighting so that the next drag's processTabLineLocation
                // starts from the page now shown.
                currentIndex = position;
            }
        });
    }

    private void initView() {
        ysfTvDialogProductListTitle.setText(title);
        // Empty data: the hint is shown, the underline and content are hidden, and no adapter is
        // created, which is why cancel and setClickCallback check the adapter for null.
        if (datas == null || datas.size() == 0) {
            ysfTvDialogProductListEmpty.setVisibility(View.VISIBLE);
            ysfTvDialogProductListEmpty.setText(emptyHint);
            ysfImDialogProductListLine.setVisibility(View.GONE);
            ysfFlDialogProductListParent.setVisibility(View.GONE);
        } else {
            processTabView();
            // With a single tab the underline has nothing to move between, so it is hidden.
            if (tabCount <= 1) {
                ysfImDialogProductListLine.setVisibility(View.GONE);
            } else {
                ysfImDialogProductListLine.setVisibility(View.VISIBLE);
            }
            productListPagerAdapter = new ProductListPagerAdapter(context, datas, emptyHint);
            ysfVpDialogProductList.setAdapter(productListPagerAdapter);
            // Tab 1 is highlighted by hand because the pager already sits at page 0, and ViewPager
            // dispatches onPageSelected only when the page actually changes.
            resetTextView();
            ysfTvDialogProductListTab1.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
            ysfVpDialogProductList.setCurrentItem(0);
        }
    }

    /**
     * ViewPager reports as position the left page of the pair being shown. If position equals
     * currentIndex the user is dragging toward the next page, so the margin grows from
     * currentIndex slots. If position is currentIndex - 1 the drag goes back, so the margin
     * shrinks by (1 - offset) of a slot. Example: 1080 px and 3 tabs give a 360 px slot; with
     * currentIndex 1, position 0 and offset 0.25 the margin is 360 - 0.75 * 360 = 90. Any other
     * pairing leaves the margin unchanged.
     */
    private void processTabLineLocation(int position, float positionOffset) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
        if (currentIndex == 0 && position == 0) {
            // Dragging forward from page 0, for example 360 px slots at offset 0.5, gives a margin
            // of 180.
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) + positionOffset * (screenWidth * 1.0 / tabCount));
        } else if (currentIndex == 1 && position == 0) {
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) - (1 - positionOffset) * (screenWidth * 1.0 / tabCount));
        } else if (currentIndex == 1 && position == 1) {
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) + positionOffset * (screenWidth * 1.0 / tabCount));
        } else if (currentIndex == 2 && position == 1) {
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) - (1 - positionOffset) * (screenWidth * 1.0 / tabCount));
        } else if (currentIndex == 2 && position == 2) {
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) + positionOffset * (screenWidth * 1.0 / tabCount));
        } else if (currentIndex == 3 && position == 2) {
            layoutParams.leftMargin = (int) (currentIndex * (screenWidth / tabCount) - (1 - positionOffset) * (screenWidth * 1.0 / tabCount));
        }
        ysfImDialogProductListLine.setLayoutParams(layoutParams);
    }

    private void processTabView() {
        // The whole tab strip appears only when the first entry has a tab name, so a single
        // unnamed list shows no tabs.
        if (datas.size() > 0 && !TextUtils.isEmpty(datas.get(0).getTab_name())) {
            ysfLlDialogProductListTabParent.setVisibility(View.VISIBLE);
        } else {
            ysfLlDialogProductListTabParent.setVisibility(View.GONE);
        }
        // Only the first four entries get a tab label, filled from their tab_name in order.
        if (datas.size() >= 1) {
            ysfTvDialogProductListTab1.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab1.setText(datas.get(0).getTab_name());
        } else {
            ysfTvDialogProductListTab1.setVisibility(View.GONE);
        }
        if (datas.size() >= 2) {
            ysfTvDialogProductListTab2.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab2.setText(datas.get(1).getTab_name());
        }
        if (datas.size() >= 3) {
            ysfTvDialogProductListTab3.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab3.setText(datas.get(2).getTab_name());
        }
        if (datas.size() >= 4) {
            ysfTvDialogProductListTab4.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab4.setText(datas.get(3).getTab_name());
        }
    }

    private void resetTextView() {
        ysfTvDialogProductListTab1.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab2.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab3.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab4.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
    }


    /**
     * Releases the adapter's registration before closing. The close icon calls this directly.
     */
    @Override
    public void cancel() {
        if (productListPagerAdapter != null){
            productListPagerAdapter.registerService(false);
        }
        dismiss();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ysf_iv_dialog_product_list_close) {//关闭
            cancel();
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab1) {//tab1
            // A tab tap jumps the pager and snaps the underline to index * slot. It also sets
            // currentIndex so that later drags are measured from this tab.
            ysfVpDialogProductList.setCurrentItem(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            layoutParams.leftMargin = 0;
            ysfImDialogProductListLine.setLayoutParams(layoutParams);
            currentIndex = 0;
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab2) {//tab2
            ysfVpDialogProductList.setCurrentItem(1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            layoutParams.leftMargin = screenWidth / tabCount;
            ysfImDialogProductListLine.setLayoutParams(layoutParams);
            currentIndex = 1;
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab3) {//tab3
            ysfVpDialogProductList.setCurrentItem(2);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            // The integer division happens before the multiplication: 1080 px and 7 tabs give 154
            // * 2 = 308.
            layoutParams.leftMargin = screenWidth / tabCount * 2;
            ysfImDialogProductListLine.setLayoutParams(layoutParams);
            currentIndex = 2;
        }else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab4) {//tab4
            ysfVpDialogProductList.setCurrentItem(3);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            layoutParams.leftMargin = screenWidth / tabCount * 3;
            ysfImDialogProductListLine.setLayoutParams(layoutParams);
            currentIndex = 3;
        }
    }

    /**
     * Stretches the dialog window to the whole screen, gravity at the bottom, and applies the
     * dialog's own enter and exit animation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.ysf_product_dialogWindowAnim);
    }

    public void setClickCallback(BotProductDetailDoneDialog.ClickCallback clickCallback){
        // no adapter exists when the tab list is empty
        if (productListPagerAdapter != null) {
            productListPagerAdapter.setClickCallback(clickCallback);
        }
    }
}
