/*
 * Runs a first-launch guide of four swipeable pages held in a MyScrollLayout, with a row of dot
 * indicators beneath them and artwork picked per edition from SystemService.isChinaEdition().
 * onCreateHandledException sets the layout, binds the skip label, then initViews builds the pages
 * through loadView and registers the activity for page changes. Each page change goes through
 * OnViewChange into setcurrentPoint for the dots and setAnimation, which hides icons on
 * neighbouring pages and plays a staggered two-step animation on the current page's icons through
 * startAnimation and loadAnimation. The skip label and the login button on the last page both
 * leave through goToNextPage.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.city.CityActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.ui.widget.MyScrollLayout;
import com.brarara.wcs.util.MsGuideView;
import com.brarara.wcs.webinterface.OnViewChangeListener;

@WcsActivityAnnotation(
        needDetectedNetwork = false
)
public class WelcomeGuideFristActivity extends BaseWebViewActivity implements OnViewChangeListener, View.OnClickListener {

    /**
     * Holds the guide pages in order; child index i is the page built by loadView(i + 1).
     */
    private MyScrollLayout scrollLayout;

    private LinearLayout bottomLayout;

    /**
     * Number of guide pages, read from scrollLayout after the pages are added; it is also the
     * number of dots taken from bottomLayout.
     */
    private int count;

    /**
     * One dot indicator per page, indexed the same way as the pages in scrollLayout.
     */
    private ImageView[] imgs;

    /**
     * Index of the page whose dot is highlighted, kept in step by setcurrentPoint.
     */
    private int currentItem;

    /**
     * Assigned by the generated binding during ButterKnife.bind, so it is null before that call in
     * onCreateHandledException.
     */
    @BindView(R.id.tvSkipGuide)
    public TextView tvSkipGuide;

    /**
     * Animation phases for loadAnimation; the START phase chains into the END phase when it
     * finishes.
     */
    private final int TYPE_START = 1;

    private final int TYPE_END = 3;


    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        LayoutInflater ll = LayoutInflater.from(this);
        ll.inflate(R.layout.guide_activity, null);
        setContentView(R.layout.guide_activity);
        // Binding must follow setContentView, because the binding looks up tvSkipGuide in the
        // window's decor view and throws if it is absent.
        ButterKnife.bind(this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_guide);
        // The China edition uses a fixed drawable; other editions take a resource id from
        // MsGuideView.showView, with 1 for this background and 2 to 5 for the page footers set in
        // loadView.
        if (SystemService.getInstance().isChinaEdition()) {
            layout.setBackgroundResource(R.drawable.guide01);
        } else {
            layout.setBackgroundResource(MsGuideView.showView(1));
        }
        // The first-run flag is cleared as soon as the guide opens, before any user action, and is
        // written again in goToNextPage.
        SpUtils.encode("isFirstIn", false);
        initViews();
    }

    /**
     * Leaves the guide for the edition's city screen: CityActivity for the China edition,
     * NationalCityActivity otherwise. finish removes the guide from the back stack, and
     * overridePendingTransition, called right after, replaces the default transition with a
     * right-to-left slide.
     */
    private void goToNextPage() {
        SpUtils.encode("isFirstIn", false);
        Intent intent = null;
        if (!SystemService.getInstance().isChinaEdition()) {
            intent = new Intent(this, NationalCityActivity.class);
        } else {
            intent = new Intent(this, CityActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }


    /**
     * Pages are added in this order so child index 0 to 3 matches loadView positions 1 to 4;
     * setAnimation depends on that mapping.
     */
    private void initScrollLayoutDatas() {
        View view = loadView(1);
        scrollLayout.addView(view);
        View view2 = loadView(2);
        scrollLayout.addView(view2);
        View view3 = loadView(3);
        scrollLayout.addView(view3);
        View view4 = loadView(4);
        scrollLayout.addView(view4);
    }


    /**
     * Must run after ButterKnife.bind, since it attaches a listener to tvSkipGuide.
     */
    private void initViews() {
        scrollLayout = (MyScrollLayout) findViewById(R.id.scrollLayout);
        initScrollLayoutDatas();
        tvSkipGuide.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // count is 4 here; bottomLayout must hold at least that many ImageView children, otherwise
        // getChildAt returns null or the cast fails.
        count = scrollLayout.getChildCount();
        imgs = new ImageView[count];
        for (int i = 0; i < count; i++) {
            imgs[i] = (ImageView) bottomLayout.getChildAt(i);
            imgs[i].setTag(i);
        }
        // Starts on the first page with its dot highlighted; the listener is registered last, so
        // page-change callbacks can only arrive once imgs is filled.
        currentItem = 0;
        imgs[currentItem].setBackgroundResource(R.drawable.dots_foucs);
        scrollLayout.SetOnViewChangeListener(this);
    }

    /**
     * Builds a fresh Animation for view. TYPE_START loads guide_start at 250 ms and, when it ends,
     * starts a TYPE_END animation on the same view, so one call plays start then end. TYPE_END
     * loads guide_end at 220 ms with no listener, which ends the chain. Any other type returns
     * null.
     */
    private Animation loadAnimation(final View view, int animationType) {
        Animation anim = null;
        switch (animationType) {
            case TYPE_START:
                anim = AnimationUtils.loadAnimation(this,
                        R.anim.guide_start);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The end animation is created only when the start one finishes, and on
                        // the same view captured by this listener.
                        view.startAnimation(loadAnimation(view, TYPE_END));
                    }
                });

                break;
            case TYPE_END:
                anim = AnimationUtils.loadAnimation(this,
                        R.anim.guide_end);
                anim.setDuration(220);
                break;
        }
        return anim;
    }

    /**
     * The activity is registered as a click listener only on tvSkipGuide, so this handles the skip
     * label.
     */
    @Override
    public void onClick(View v) {
        goToNextPage();
    }


    /**
     * Builds the page for position 1 to 4. Positions 1 to 3 inflate guide_common and show exactly
     * one of layoutWalk, layoutWaitBus or layoutWork, with matching main and footer artwork.
     * Position 4 replaces that inflation with the earn-money layout, whose login button leaves the
     * guide. Any other position returns the plain guide_common view unchanged.
     */
    private View loadView(int pos) {
        LayoutInflater ll = LayoutInflater.from(this);
        View view = ll.inflate(R.layout.guide_common, null);
        switch (pos) {
            case 1:
                view.findViewById(R.id.layoutWalk).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutWaitBus).setVisibility(View.GONE);
                view.findViewById(R.id.layoutWork).setVisibility(View.GONE);
                view.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_walk);
                if (SystemService.getInstance().isChinaEdition()) {
                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_walk);
                } else {
                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(2));
                }
                break;
            case 2:
                view.findViewById(R.id.layoutWalk).setVisibility(View.GONE);
                view.findViewById(R.id.layoutWaitBus).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutWork).setVisibility(View.GONE);
                view.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_waitbus);
                if (SystemService.getInstance().isChinaEdition()) {

                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_waitbus);
                } else {
                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(3));
                }
                break;
            case 3:
                view.findViewById(R.id.layoutWalk).setVisibility(View.GONE);
                view.findViewById(R.id.layoutWaitBus).setVisibility(View.GONE);
                view.findViewById(R.id.layoutWork).setVisibility(View.VISIBLE);
                view.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_work);
                if (SystemService.getInstance().isChinaEdition()) {
                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_work);
                } else {
                    view.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(4));
                }
                break;
            case 4:
                // The last page uses a separate layout per edition; only the non-China layout gets
                // its footer image set here.
                if (SystemService.getInstance().isChinaEdition()) {
                    view = ll.inflate(R.layout.guide_earnmoney, null);
                } else {
                    view = ll.inflate(R.layout.guide_earnmoney_en, null);
                    view.findViewById(R.id.iv_guide_bottom_en).setBackgroundResource(MsGuideView.showView(5));
                }
                view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextPage();
                    }
                });
                break;
        }
        return view;
    }

    /**
     * 设置动画
     */
    private void setAnimation(int pos) {
        View view = scrollLayout.getChildAt(pos);
        // Prepares icons for page index pos. Icons on neighbouring pages are cleared and hidden,
        // so they start hidden when the user returns; the current page's two icons get edition
        // images and then animate. For example, reaching index 2 hides part3 icons on index 3 and
        // part1 icons on index 1, then animates the part2 icons. Index 0 only resets index 1 and
        // animates nothing; index 4 only resets index 3. The initial getChildAt(pos) is replaced
        // in every case.
        switch (pos) {
            case 0:
                view = scrollLayout.getChildAt(pos + 1);
                view.findViewById(R.id.iv_part1_1).clearAnimation();
                view.findViewById(R.id.iv_part1_2).clearAnimation();
                view.findViewById(R.id.iv_part1_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part1_2).setVisibility(view.GONE);

                break;
            case 1:
                view = scrollLayout.getChildAt(pos + 1);
                view.findViewById(R.id.iv_part2_1).clearAnimation();
                view.findViewById(R.id.iv_part2_2).clearAnimation();
                view.findViewById(R.id.iv_part2_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part2_2).setVisibility(view.GONE);

                View current = scrollLayout.getChildAt(pos);
                // Icon set n lives on page index n, so this page carries the iv_part1 icons.
                ImageView part1_1 = (ImageView) current.findViewById(R.id.iv_part1_1);
                ImageView part1_2 = (ImageView) current.findViewById(R.id.iv_part1_2);

                if (SystemService.getInstance().isChinaEdition()) {
                    part1_1.setImageResource(R.drawable.guide_part_question);
                    part1_2.setImageResource(R.drawable.guide_part_video);
                    startAnimation(part1_1, part1_2);
                } else {
                    part1_1.setImageResource(R.drawable.guide_part_question_en);
                    part1_2.setImageResource(R.drawable.guide_part_video_en);
                    startAnimation(part1_1, part1_2);
                }
                break;
            case 2:
                view = scrollLayout.getChildAt(pos + 1);
                view.findViewById(R.id.iv_part3_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part3_2).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part3_1).clearAnimation();
                view.findViewById(R.id.iv_part3_2).clearAnimation();


                view = scrollLayout.getChildAt(pos - 1);
                view.findViewById(R.id.iv_part1_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part1_2).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part1_1).clearAnimation();
                view.findViewById(R.id.iv_part1_2).clearAnimation();

                view = scrollLayout.getChildAt(pos);
                ImageView part2_1 = (ImageView) view.findViewById(R.id.iv_part2_1);
                ImageView part2_2 = (ImageView) view.findViewById(R.id.iv_part2_2);

                if (SystemService.getInstance().isChinaEdition()) {
                    part2_1.setImageResource(R.drawable.guide_part_scanner);
                    part2_2.setImageResource(R.drawable.guide_part_camera);
                    startAnimation(part2_1, part2_2);
                } else {
                    part2_1.setImageResource(R.drawable.guide_part_scanner_en);
                    part2_2.setImageResource(R.drawable.guide_part_camera_en);
                    startAnimation(part2_1, part2_2);
                }

                break;
            case 3:
                view = scrollLayout.getChildAt(pos - 1);
                view.findViewById(R.id.iv_part2_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part2_2).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part2_1).clearAnimation();
                view.findViewById(R.id.iv_part2_2).clearAnimation();
                view = scrollLayout.getChildAt(pos);
                ImageView part3_1 = (ImageView) view.findViewById(R.id.iv_part3_1);
                ImageView part3_2 = (ImageView) view.findViewById(R.id.iv_part3_2);

                if (SystemService.getInstance().isChinaEdition()) {
                    part3_1.setImageResource(R.drawable.guide_part_ansers);
                    part3_2.setImageResource(R.drawable.guide_part_game);
                    startAnimation(part3_1, part3_2);
                } else {
                    part3_1.setImageResource(R.drawable.guide_part_ansers_en);
                    part3_2.setImageResource(R.drawable.guide_part_game_en);
                    startAnimation(part3_1, part3_2);
                }
                break;
            case 4:
                view = scrollLayout.getChildAt(pos - 1);
                view.findViewById(R.id.iv_part3_1).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part3_2).setVisibility(view.GONE);
                view.findViewById(R.id.iv_part3_1).clearAnimation();
                view.findViewById(R.id.iv_part3_2).clearAnimation();
                break;
        }
    }

    /**
     * Highlights the dot for position and resets all others; out-of-range positions, such as -1 or
     * 4 with four pages, are ignored and currentItem keeps its value.
     */
    private void setcurrentPoint(int position) {
        if (position < 0 || position > count - 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            imgs[i].setBackgroundResource(R.drawable.dots_normal);
        }

        imgs[position].setBackgroundResource(R.drawable.dots_foucs);

        currentItem = position;

    }


    /**
     * Shows the two icons (a neighbour's move may have hidden them) and staggers them: v1 starts
     * after 280 ms and v2 after 431 ms, 151 ms apart. Each plays start then end (250 + 220 ms), so
     * v1 settles about 750 ms after the call and v2 about 901 ms after it.
     */
    private void startAnimation(final View v1, final View v2) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.VISIBLE);
        // postDelayed runs each Runnable on the UI thread; calling again before they fire queues
        // further starts rather than replacing the pending ones.
        v1.postDelayed(new Runnable() {
            @Override
            public void run() {
                v1.startAnimation(loadAnimation(v1, TYPE_START));
            }
        }, 280);


        v2.postDelayed(new Runnable() {
            @Override
            public void run() {
                v2.startAnimation(loadAnimation(v2, TYPE_START));
            }
        }, 431);
    }

    /**
     * Called with the new page index; hides the skip label on the last page (index 3 of 4), whose
     * login button also calls goToNextPage, and shows it on every other page.
     */
    @Override
    public void OnViewChange(int view) {
        setcurrentPoint(view);
        setAnimation(view);
        if (view == count - 1) {
            tvSkipGuide.setVisibility(View.GONE);
        } else {
            tvSkipGuide.setVisibility(View.VISIBLE);
        }
    }
}
