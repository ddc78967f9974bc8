/*
 * Shows the user's messages as three swipeable tabs, each a MsgFragment whose msgType argument is
 * set by getMsgType from its tab position. Taps on the edit, delete and cancel menu items act on
 * the fragment on the current page, either directly or through the handler. Those actions toggle
 * edit mode, clear the checkbox selection or confirm a deletion. A page change ends edit mode on
 * the tab being left and asks the new tab to reload its messages. The launching intent's
 * newMsgType or anchor extra picks the tab whose selection is replayed after setup.
 */
package com.brarara.wcs.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.BaseEditFragmentActivity;
import com.brarara.wcs.ui.mine.MsgFragment;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Requires a logged-in user, going by the annotation's needLogin flag; all per-tab state lives in
 * frgList, indexed by pager position.
 */
@WcsActivityAnnotation(needLogin = true)
public class MessageActivity extends BaseEditFragmentActivity implements MenuItem.OnMenuItemClickListener {


    @BindView(R.id.pager)
    public ViewPager pager;
    @BindView(R.id.indicator)
    public TabPageIndicator indicator;

    @BindArray(R.array.message_type_array)
    public String[] msgTypeArr;
    public FragmentStatePagerAdapter adapter = null;

    /**
     * Holds one fragment per entry of msgTypeArr, built once at creation; index i is tab i, so
     * every lookup by pager.getCurrentItem() relies on that order.
     */
    private ArrayList<MsgFragment> frgList;

    /**
     * Message type whose tab is selected first; it is 3 when the intent carries neither extra.
     */
    private int newMsgType;

    /**
     * Called from onCreateOptionsMenu, so handler stays unset until the menu exists; the delete
     * item's message 100 depends on it.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101: // 编辑
                        if (indicator.getCurrentItem() == 0) // the broadcast tab has no edit mode
                        {
                            return;
                        }
                        switchMenuItem();
                        notifyDataSetChanged();
                        break;
                    case 102: // 取消
                        switchMenuItem();
                        clearCbCheckedArr();
                        notifyDataSetChanged();
                        break;
                    case 100:// 删除
                        // Deletion acts only on the visible page's fragment; a null selection
                        // array skips both the dialog and the toast.
                        final MsgFragment fragment = frgList.get(pager.getCurrentItem());
                        if (fragment != null && fragment.getCbCheckedArr() != null) {
                            if (fragment.getCbCheckedArr().size() > 0) {
                                String[] btns = {getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)};
                                DialogInterface.OnClickListener[] listeners = {new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Any exception from delMessage is printed and swallowed,
                                        // so the dialog callback cannot crash the activity.
                                        try {
                                            fragment.delMessage();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }};
                                AppDialog.show(MessageActivity.this, getResources().getString(R.string.msg_apply_hint),
                                        getResources().getString(R.string.delete_msg), btns,
                                        listeners);
                            } else {
                                // An empty selection shows a toast instead of the confirmation
                                // dialog.
                                Toast.makeText(MessageActivity.this, getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }

        };

    }

    /**
     * Redraws only the visible fragment's list, so checkboxes follow edit mode without a reload.
     */
    private void notifyDataSetChanged() {
        final MsgFragment fragment = frgList.get(pager.getCurrentItem());
        if (fragment != null) {
            fragment.notifyDataSetChanged();
        }
    }

    /**
     * Unlike notifyDataSetChanged, this makes the visible fragment fetch its messages again; it
     * runs after each page selection.
     */
    private void notifyFragmentDataSetChanged() {
        final MsgFragment fragment = frgList.get(pager.getCurrentItem());
        if (fragment != null) {
            fragment.getMessage();
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {


        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        openOptionsMenu();

        frgList = new ArrayList<>();
        newMsgType = getIntegerExtra("newMsgType", 3);
        String anchorStr = getStringExtra("anchor", "");
        // A known anchor overrides the integer extra, and an unknown anchor keeps it; for example,
        // anchor "system" sets type 1, which getPosition later turns into tab 1.
        if (StringUtils.isNotEmpty(anchorStr)) {
            if ("broadcast".equals(anchorStr)) {
                newMsgType = 3;
            } else if ("system".equals(anchorStr)) {
                newMsgType = 1;
            } else if ("assigned".equals(anchorStr)) {
                newMsgType = 2;
            }
        }

        int size = msgTypeArr.length;
        for (int i = 0; i < size; i++) {
            MsgFragment fragment = new MsgFragment();
            Bundle bundle = new Bundle();
            // Tab i gets type getMsgType(i), so fragment 0 shows type 3.
            bundle.putInt("msgType", getMsgType(i));
            fragment.setArguments(bundle);
            frgList.add(fragment);
        }

        setDisplayedNoNetLayoutAtTop(false);
        adapter = new MessagePagerAdapter(getSupportFragmentManager());
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            // Starts from the pager's position when the listener is built, before the deferred
            // selection below runs.
            private int lastPosition = pager.getCurrentItem();

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
                indicator.notifyDataSetChanged();
                // Leaving a tab ends edit mode. By this point getCurrentItem already returns the
                // new position, so the tab being left is looked up from lastPosition.
                if (isEditMode()) {
                    switchMenuItem();
                    MsgFragment leftFragment = frgList.get(lastPosition);
                    if (leftFragment != null) {
                        leftFragment.clearCbCheckedArr();
                    }

                }
                lastPosition = position;
                // Tab 0, type 3, has no edit mode, which matches the guard on message 101.
                if (position == 0) {
                    editItem.setVisible(false);
                } else
                    editItem.setVisible(true);
                notifyFragmentDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.setOnPageChangeListener(pageChangeListener);

        // Posted to the pager's queue, so the selection for the initial tab is replayed after this
        // method returns; an unknown newMsgType falls back to tab 0.
        this.pager.post(new Runnable() {

            @Override
            public void run() {
                pageChangeListener.onPageSelected(getPosition(newMsgType));
            }
        });


    }

    /**
     * Routes all four items to onMenuItemClick and creates the handler; returning true keeps the
     * menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);
        initHandler();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts of zero or below are ignored and leave any badge already shown in place;
     * hideNotifyCount is what removes one.
     */
    public void setNotifyCount(int notifyType, int count) {
        if (count > 0) {
            indicator.displayNotifyCount(notifyType, count);
        }

    }

    public void hideNotifyCount(int notifyType) {
        indicator.hideNotifyCount(notifyType);
    }

    public void indicatorDataSetChanged() {
        indicator.notifyDataSetChanged();
    }


    public class MessagePagerAdapter extends FragmentStatePagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {


            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager can return a fragment restored from saved state without calling getItem,
            // so the msgType argument is rewritten here to match the position.
            Fragment fragment = (MsgFragment) super.instantiateItem(container, position);
            fragment.getArguments().putInt("msgType", getMsgType(position));
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter's
            // data set is notified.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed at three tabs, matching getPageTitle and the position mapping; frgList is read
            // with the same positions.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return frgList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.message_type_broadcast);
                    break;
                case 1:
                    title = getResources().getString(R.string.message_type_system);
                    break;
                case 2:
                    title = getResources().getString(R.string.message_type_assignment);
                    break;
            }
            return title;
        }
    }

    // maps a tab position to its message type
    private int getMsgType(int position) {

        switch (position) {
            case 0:
                return 3;
            case 1:
                return 1;
            case 2:
                return 2;
            // Any position outside 0 to 2 falls back to the broadcast type 3.
            default:
                return 3;
        }

    }

    // maps a message type back to its tab position
    private int getPosition(int msgType) {

        switch (msgType) {
            case 3:

                return 0;

            case 1:
                return 1;
            case 2:

                return 2;
        }

        // Unknown types fall back to tab 0, so getPosition(getMsgType(p)) returns p for each p
        // from 0 to 2.
        return 0;
    }

    @Override
    public void clearCbCheckedArr() {
        final MsgFragment fragment = frgList.get(pager.getCurrentItem());
        if (fragment != null) {
            fragment.clearCbCheckedArr();
        }

    }

    @Override
    public SparseBooleanArray getCbCheckedArr() {
        final MsgFragment fragment = frgList.get(pager.getCurrentItem());
        if (fragment != null) {
            return fragment.getCbCheckedArr();
        }
        // Null is returned when the visible fragment slot is null.
        return null;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Delete goes through the handler so it shares message 100's confirmation flow; edit here
        // does not apply the tab-0 check that message 101 has.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                switchMenuItem();
                notifyDataSetChanged();
                break;
            case R.id.menu_del:
                handler.sendEmptyMessage(100);
                break;
            case R.id.menu_cancle:
                switchMenuItem();
                clearCbCheckedArr();
                notifyDataSetChanged();
                break;
            default:
                break;
        }

        // Returning false leaves the click unconsumed, so the activity's onOptionsItemSelected is
        // also called for the item.
        return false;
    }
}
