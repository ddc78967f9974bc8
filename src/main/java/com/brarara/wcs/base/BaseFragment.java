/*
 * Base for fragments hosted in a BaseWebViewActivity. On creation it caches the host activity and
 * resolves a page tag. It routes subclass setup through a guarded hook that shows a toast and
 * reports any exception. When the China edition flag is set, it brackets each visible period with
 * MobclickAgent page start and end calls.
 */
package com.brarara.wcs.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brarara.common.resource.ResourceReader;
import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.LabaFragment;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.wcs.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseFragment extends LabaFragment {
    public BaseWebViewActivity mBaseActivity;
    public String TAG = getClass().getSimpleName();
    public Activity activity;

    private String pageTag = "";
    /**
     * Derives the analytics page name from the runtime class, e.g. TaskListFragment becomes
     * taskList; every occurrence of Fragment is removed, not just a trailing one.
     */
    private String getPageName() {
        String simpleName = getClass().getSimpleName();
        String name = simpleName.replace("Fragment", "");
        name = StringUtils.uncapitalize(name);
        return name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The catch lets super.onActivityCreated still run after a failing subclass hook.
        try {
            onActivityCreatedHandledException(savedInstanceState);
        }catch (Exception e) {
            Toast.makeText(activity, getContext().getResources().getString(R.string.error_normal), Toast.LENGTH_SHORT).show();
            ReportErrorUtil.reportError(activity, e);
        }

        super.onActivityCreated(savedInstanceState);
    }

    public abstract void onActivityCreatedHandledException(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Throws ClassCastException if the host activity is not a BaseWebViewActivity.
        mBaseActivity = (BaseWebViewActivity) activity;
        String className = getClass().getSimpleName();
        int resID = ResourceUtil.getStringId(activity, className);

        // Zero means no string resource is named after the class, so the class name itself becomes
        // the tag.
        if (resID == 0) {
            pageTag = className;
        } else {
            pageTag = ResourceReader.readString(activity, resID);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SystemService.getInstance().isChinaEdition()) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SystemService.getInstance().isChinaEdition()) {
            MobclickAgent.onPageStart(getPageName());
        }
    }
}
