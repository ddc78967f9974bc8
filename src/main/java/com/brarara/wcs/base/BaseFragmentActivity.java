/*
 * Gives support-library FragmentActivity subclasses the same shell as BaseActivity: a title-less
 * window and enter and exit animations. It also provides a guarded onCreateHandledException hook
 * whose exceptions become a toast and a MobclickAgent error report, MobclickAgent resume and pause
 * tracking, and recycling of registered bitmaps on destroy. Unlike BaseActivity it keeps no
 * application reference and cancels no HTTP requests.
 */
package com.brarara.wcs.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础类，统一封装包括异常处理，友盟统计，以及一些工具函数
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    private final List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the hook so it comes ahead of any setContentView a subclass makes.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity在创建时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitycreate_enter, R.anim.anim_activitycreate_leave);
        super.onCreate(savedInstanceState);
        // 捕捉异常.
        try {
            // Errors thrown while a subclass builds its UI are reported and swallowed, leaving the
            // activity running.
            this.onCreateHandledException(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.displayToast(BaseFragmentActivity.this, "程序开个小差");
            // 抛异常到umeng.
            MobclickAgent.reportError(this, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected abstract void onCreateHandledException(Bundle savedInstanceState);

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // activity在删除时，View进入的样式.
        this.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
    }

    @Override
    protected void onDestroy() {
        this.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
        // Recycles each non-null registered bitmap before the framework tears the activity down.
        for (Bitmap bitmap : this.bitmapList) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        super.onDestroy();
    }

    /**
     * 注冊圖片的資源去釋放資源.
     *
     * @param bitmap
     */
    protected void registerResource(Bitmap bitmap) {
        // Adds to the list drained in onDestroy; a null argument is accepted and skipped there.
        this.bitmapList.add(bitmap);
    }
}
