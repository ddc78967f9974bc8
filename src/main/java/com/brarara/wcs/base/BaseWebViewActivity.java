/*
 * Supplies a base activity for web-view screens. A subclass's layout goes in through
 * setContentView, which nests it in a shared FrameLayout (baseView); loading, empty-result,
 * message and no-network overlays are created lazily on top of it. onCreate prepares baseView, the
 * orientation and the action bar before calling onCreateHandledException, so subclass setup can
 * rely on that state. initWebView builds the web view with JSON environment variables and a client
 * that reroutes app URLs and hides the loading overlay when a page ends. On resume, the China
 * edition checks the clipboard for share links and offers to open the task, project or activity
 * they point to.
 */
package com.brarara.wcs.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.joanzapata.iconify.widget.IconTextView;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.common.Params;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.MundoChromeClient;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.MundoWebViewClient;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.asynchttp.HttpUtil;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.AdService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CustomActionBarView;
import com.brarara.wcs.upgrade.AppUtils;
import com.brarara.wcs.util.UrlUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.AppManager;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.brarara.wcs.util.view.ViewServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseWebViewActivity extends MundoActivity {
    /**
     * Exposed only through isInit and setInit; nothing else in this class reads or writes it.
     */
    private boolean isInit = false;
    /**
     * Computed per instance from the runtime class, so each subclass gets its own simple name,
     * e.g. "TaskActivity".
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Copy of the "localShareUrl" preference, read on each qualifying onResume. The value
     * "default" means no share link is stored, and only in that state does the open-share dialog
     * appear.
     */
    public String localShareUrl = "default";
    /**
     * Clipboard service and its primary clip, both refreshed on every onResume pass that reaches
     * the share-link check.
     */
    private ClipboardManager clipboard;
    private ClipData clip;
    /**
     * When false, the next onResume skips the share-link check once and sets this back to true.
     */
    public boolean isRemoveShareUrl = true;

    public String targetUrl;

    /**
     * Set in onCreate by casting getApplication(), so the application class must be
     * BaseApplication or a subclass of it.
     */
    public BaseApplication mWcsApplication;
    /**
     * Set to this in onCreate. The inflaters and view lookups below use it, so none of the view
     * helpers may run before onCreate.
     */
    private Activity mActivity;
    /**
     * Created lazily by addSubscribe and disposed in onDestroy through unSubscribe.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Root FrameLayout inflated from base_view. The subclass content sits at index 0, and overlays
     * are inserted above it or inflated from its ViewStubs.
     */
    public FrameLayout baseView;
    /**
     * The view last passed through addContentViewToBaseView; hideContentView and showContentView
     * act on it.
     */
    private View mContentView;
    /**
     * Cached overlay views. Each stays null until first requested and then holds the inflated view
     * for all later calls.
     */
    private View noResultsView;
    private View msgView;
    private View emptyView;
    private View topNoNetView;
    private View centerNoNetView;
    private boolean isDisplayedNoNetLayoutAtTop = true;// 是否顶部显示无网页面，true为默认，另一种是中部显示，false

    /**
     * Replaced by each showProgressDialog call and dismissed by dismissDialog.
     */
    public ProgressDialog mpDialog;

    private boolean needDetectedNetwork = true; // 是否需要检测网络，默认为 true，依赖 WcsActivityAnnotation

    /**
     * Starts or stops the frame animation on the loading image's background. The work is posted to
     * the image, so it runs on the UI thread after pending layout. A background that is not an
     * AnimationDrawable is ignored, and the isRunning checks make a repeated start or stop do
     * nothing.
     */
    private void animStart(View rootView, boolean isStart) {
        final ImageView lodingImage = (ImageView) rootView.findViewById(R.id.imgV_loading);
        lodingImage.post(() -> {
            Drawable drawable = lodingImage.getBackground();
            if (!(drawable instanceof AnimationDrawable)) {
                return;
            }
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) drawable;
            if (isStart) {
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            } else {
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
            }
        });
    }

    public void startLoading(View progress, View rootView) {
        progress.setVisibility(View.VISIBLE);
        // Raising the overlay puts it above the content and any other overlay before the animation
        // starts.
        progress.bringToFront();
        animStart(progress, true);
    }

    public void stopLoading(View progress, View rootView) {
        progress.setVisibility(View.GONE);
        animStart(progress, false);
    }

    /**
     * Both overrides wrap the subclass layout in baseView, so the window's real content is always
     * baseView. They need baseView and mActivity, which onCreate sets before it calls
     * onCreateHandledException.
     */
    @Override
    public void setContentView(int resId) {
        super.setContentView(addContentViewToBaseView(resId));
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(addContentViewToBaseView(contentView));
    }

    public View addContentViewToBaseView(int resId) {
        // The resource is inflated with a null parent, so its root layout params are not applied;
        // the next method supplies match-parent params instead.
        View contentView = LayoutInflater.from(mActivity).inflate(resId, null);
        return addContentViewToBaseView(contentView);
    }

    public View addContentViewToBaseView(View contentView) {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps every overlay added later drawn above the content. A second call adds
        // another child instead of replacing the first, while mContentView tracks only the newest
        // one.
        baseView.addView(contentView, 0, contentParams);
        mContentView = contentView;
        return baseView;
    }

    public void hideContentView() {
        if (mContentView != null) {
            // isShown is also false when an ancestor is hidden or the view is not attached, so
            // these checks test what is on screen, not only the view's own flag.
            if (mContentView.isShown()) {
                mContentView.setVisibility(View.GONE);
            }
        }
    }

    public void showContentView() {
        if (mContentView != null) {
            if (!mContentView.isShown()) {
                mContentView.setVisibility(View.VISIBLE);
                // Bringing the content to the front places it over any overlay currently in
                // baseView.
                mContentView.bringToFront();
            }
        }
    }

    /**
     * Overloads without a FrameLayout target baseView. A null msg or a resId of 0 means the
     * current text or image is kept.
     */
    public void showProgressView(int resId) {
        showProgressView(baseView, null, resId);
    }

    public void showProgressView(String title) {
        showProgressView(baseView, title);
    }

    public void showProgressView(String title, int resId) {
        showProgressView(baseView, title, resId);
    }

    public void showProgressView(FrameLayout view) {
        if (view == null) {
            return;
        }
        showProgressView(view, null, 0);
    }

    public void showProgressView() {
        showProgressView(baseView, null, 0);
    }

    public void showProgressView(FrameLayout view, int resId) {
        if (view == null) {
            return;
        }
        showProgressView(view, null, resId);

    }

    public void showProgressView(FrameLayout view, String msg) {
        if (view == null) {
            return;
        }
        showProgressView(view, msg, 0);

    }

    public void showProgressView(FrameLayout view, String msg, int resId) {
        if (view == null) {
            return;
        }
        // An existing child with id progressView is reused. Otherwise one of three progress
        // layouts is inflated, picked by edition: China, Cambodia, or the default.
        View progress = view.findViewById(R.id.progressView);
        if (progress == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);

            if (SystemService.getInstance().isChinaEdition()) {
                progress = inflater.inflate(R.layout.program_progress, null);
            } else if (SystemService.getInstance().isCambodiaEdition()) {
                progress = inflater.inflate(R.layout.program_progress_km, null);
            } else {
                progress = inflater.inflate(R.layout.program_progress_en, null);
            }

            int childCount = view.getChildCount();
            // Inserts just below the current last child so that child stays on top. With 3
            // children the progress goes to index 2; with none it goes to index 0. startLoading
            // brings it to the front afterwards anyway.
            view.addView(progress, childCount != 0 ? childCount - 1 : 0);
        }


        ImageView lodingImage = (ImageView) progress.findViewById(R.id.imgV_loading);
        TextView lodingTextView = (TextView) progress.findViewById(R.id.txtV_loading);

        // An empty or null msg leaves the text set by the layout or by an earlier call.
        if (StringUtils.isNotEmpty(msg)) {
            lodingTextView.setText(msg);
        }

        if (resId != 0) {
            lodingImage.setImageResource(resId);
        }

        showProgressView(view, progress);
    }

    private void showProgressView(FrameLayout v, View progress) {
        startLoading(progress, v);
    }

    public void hideProgressView() {
        hideProgressView(baseView);
    }

    /**
     * Does nothing when no progress overlay was ever added to this container, so it can be called
     * after every page load whether or not one was shown.
     */
    public void hideProgressView(FrameLayout view) {
        if (view == null) {
            return;
        }
        View progress = view.findViewById(R.id.progressView);
        if (progress == null) {
            return;
        }
        hideProgressView(view, progress);
    }

    private void hideProgressView(FrameLayout v, View progress) {
        stopLoading(progress, v);
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> list) {
        // In the overloads, type defaults to 2 and msg to an empty string; all of them end in the
        // four-argument version.
        setEmptyViewVisible(baseView, list, 2, "");
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> list, String msg) {
        setEmptyViewVisible(baseView, list, 2, msg);
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> list, int type, String msg) {
        setEmptyViewVisible(baseView, list, type, msg);
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> list, int type) {
        setEmptyViewVisible(baseView, list, type, "");
    }


    public void setEmptyViewVisible(FrameLayout view, ArrayList<JsonObject> list) {
        setEmptyViewVisible(view, list, 2, "");
    }

    public void setEmptyViewVisible(FrameLayout view, ArrayList<JsonObject> list, String msg) {
        setEmptyViewVisible(view, list, 2, msg);
    }

    public void setEmptyViewVisible(FrameLayout view, ArrayList<JsonObject> list, int type) {
        setEmptyViewVisible(view, list, type, "");
    }

    public void setEmptyViewVisible(FrameLayout view, ArrayList<JsonObject> list, int type, String msg) {
        // A non-empty list hides the empty view. An empty list shows it, using the custom msg only
        // when msg is non-empty. list must not be null, since size() is called on it.
        if (list.size() > 0) {
            hideEmptyView(view);
        } else {
            if (StringUtils.isEmpty(msg)) {
                showEmptyView(view, type);
            } else {
                showEmptyView(view, type, msg);
            }
        }
    }

    private void hideEmptyView(FrameLayout v) {
        // R.id.empty exists only after showEmptyView has inflated no_results into this container;
        // before that this does nothing.
        View emptyView = v.findViewById(R.id.empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideEmptyView() {
        hideEmptyView(baseView);
    }

    private void showEmptyView(FrameLayout v, int type) {
        // Reuses the existing no_results view or inflates one, inserting it below the last child
        // the same way as the progress overlay.
        View emptyView = v.findViewById(R.id.empty);
        TextView emptyTextView = null;
        int noResultsHeight = DeviceInfoUtil.getScreenHeight(mWcsApplication);
        int tvY[] = new int[2];

        if (emptyView == null) {
            emptyView = LayoutInflater.from(mActivity).inflate(R.layout.no_results, null);

            emptyTextView = (TextView) emptyView.findViewById(R.id.txt_noResults_msg);
            int childCount = v.getChildCount();
            v.addView(emptyView, childCount != 0 ? childCount - 1 : 0);
        }
        // If the view has no measured height yet, its height becomes the screen height minus its
        // top on screen. For example, a 1920 px screen with the view's top at 300 px gives 1620
        // px. A view already laid out keeps its height.
        emptyView.getLocationOnScreen(tvY);
        if (emptyView.getHeight() == 0) {
            noResultsHeight = noResultsHeight - tvY[1];
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    noResultsHeight);
            emptyView.setLayoutParams(lp);
        }
        // type picks which text is shown: 1 the message, 2 the task text, 3 the bill text, 4 the
        // task text replaced by the no-recommendation string, 5 coupons, 6 task group. Any other
        // value leaves the children's visibility as it was.
        switch (type) {
            case 2:
                getView(emptyView, R.id.txt_noResults_task).setVisibility(View.VISIBLE);
                getView(emptyView, R.id.txt_noResults_msg).setVisibility(View.GONE);
                break;
            case 1:
                getView(emptyView, R.id.txt_noResults_task).setVisibility(View.GONE);
                getView(emptyView, R.id.txt_noResults_msg).setVisibility(View.VISIBLE);
                break;
            case 4: {
                getView(emptyView, R.id.txt_noResults_task).setVisibility(View.VISIBLE);
                TextView textView = getView(emptyView, R.id.txt_noResults_task);
                textView.setText(ResourceReader.readString(mActivity, R.string.tv_noRecommend));
                textView.setVisibility(View.VISIBLE);
                getView(emptyView, R.id.txt_noResults_bill).setVisibility(View.GONE);
                break;
            }
            case 5:
                getView(emptyView, R.id.txt_noResults_coupons).setVisibility(View.VISIBLE);
                break;
            case 3:
                getView(emptyView, R.id.txt_noResults_task).setVisibility(View.GONE);
                getView(emptyView, R.id.txt_noResults_bill).setVisibility(View.VISIBLE);
                break;
            case 6:
                getView(emptyView, R.id.txt_noResults_taskGroup).setVisibility(View.VISIBLE);
                break;
        }
        // The view is made visible and raised above the content.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
    }

    private void showEmptyView(FrameLayout v, int type, String msg) {
        // Uses the same sizing and insertion as the type-based variant, but always shows the task
        // text.
        View emptyView = v.findViewById(R.id.empty);
        TextView emptyTextView = null;
        int noResultsHeight = DeviceInfoUtil.getScreenHeight(mWcsApplication);
        int tvY[] = new int[2];

        if (emptyView == null) {
            emptyView = LayoutInflater.from(mActivity).inflate(R.layout.no_results, null);

            emptyTextView = (TextView) emptyView.findViewById(R.id.txt_noResults_task);
            int childCount = v.getChildCount();
            v.addView(emptyView, childCount != 0 ? childCount - 1 : 0);
        }
        emptyView.getLocationOnScreen(tvY);
        if (emptyView.getHeight() == 0) {
            noResultsHeight = noResultsHeight - tvY[1];
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    noResultsHeight);
            emptyView.setLayoutParams(lp);
        }
        getView(emptyView, R.id.txt_noResults_task).setVisibility(View.VISIBLE);

        if (emptyTextView != null) {
            emptyTextView.setText(msg);
        }

        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
    }

    public void showNoNetView() {
        // If detection is on and the view is not showing, it is raised and shown. In every other
        // case it is set to GONE, so a call while it is visible hides it, and with detection off
        // it is always hidden.
        View noNetView = getNoNetView();
        if (needDetectedNetwork && !noNetView.isShown()) {
            noNetView.bringToFront();
            noNetView.setVisibility(View.VISIBLE);
        } else {
            noNetView.setVisibility(View.GONE);
        }
    }

    public void hideNoNetView() {
        // Acts only when network detection is on. getNoNetView still inflates the chosen stub on
        // first use, even when the result is only hidden.
        View noNetView = getNoNetView();
        if (needDetectedNetwork) {
            noNetView.setVisibility(View.GONE);
        }
    }

    public void showResultsView() {
        // The no_results panel lives inside empty_layout, so the first call inflates that stub.
        View noResults = getNoResultsView();
        if (noResults.isShown()) {
            return;
        }
        noResults.bringToFront();
        noResults.setVisibility(View.VISIBLE);
    }

    public void hideResultsView() {
        View noResults = getNoResultsView();
        if (!noResults.isShown()) {
            return;
        }
        noResults.setVisibility(View.GONE);
    }

    public void showMsgView() {
        // msg_layout is inflated on the first call; later calls reuse the cached view.
        View frame = getMsgView();
        if (frame.isShown()) {
            return;
        }
        frame.bringToFront();
        frame.setVisibility(View.VISIBLE);
    }

    public void hideMsgView() {
        View msg = getMsgView();
        msg.setVisibility(View.GONE);
    }

    public BaseApplication getWcsApplication() {
        return mWcsApplication;
    }

    /**
     * 获取当前 Activity 中的控件。此方法将尝试将返回对象转换为泛型指定的类型
     *
     * @param id 控件 ID
     * @param <T> 指定的类型
     * @return 控件对象
     * @throws ClassCastException     无法转换为指定类型
     */
    public final <T extends View> T getView(int id) {
        try {
            return (T) mActivity.findViewById(id);
        } catch (ClassCastException cast) {
            ReportErrorUtil.reportError(mActivity, cast);
            throw cast;
        }
    }

    /**
     * 获取当前 Activity 中指定控件的子控件
     *
     * @param parent 父控件
     * @param childId 子控件 ID
     * @param <T> 将严格转换为该类型
     * @return 控件对象
     * @throws ClassCastException 无法转换为指定类型
     */
    public final <T extends View> T getView(View parent, int childId) {
        try {
            return (T) parent.findViewById(childId);
        } catch (ClassCastException cast) {
            ReportErrorUtil.reportError(mActivity, cast);
            throw cast;
        }
    }

    /**
     * 获取暂无网络界面
     */
    private View getNoNetView() {
        // The view is chosen on each call from isDisplayedNoNetLayoutAtTop. The two views are
        // cached separately, so flipping the flag leaves the other view's visibility unchanged.
        return isDisplayedNoNetLayoutAtTop ? getTopNoNetView() : getCenterNoNetView();
    }

    /**
     * 获取暂无网络界面(顶部显示)
     */
    private View getTopNoNetView() {
        if (topNoNetView == null) {
            // Cached because ViewStub.inflate replaces the stub in the hierarchy; a second
            // findViewById for top_no_net_layout would no longer find it. A tap opens the system
            // settings.
            topNoNetView = ((ViewStub)(baseView.findViewById(R.id.top_no_net_layout))).inflate();
            topNoNetView.setOnClickListener(go2WirelessSettingsViewClickListener);
        }
        return topNoNetView;
    }


    /**
     * 获取暂无网络界面(中间显示)
     */
    private View getCenterNoNetView() {
        if (centerNoNetView == null) {
            // The centered no-network view is a child of the empty layout, so asking for it
            // inflates empty_layout. Its local_watch child opens the settings.
            centerNoNetView = getEmptyView().findViewById(R.id.no_net);
            getView(centerNoNetView, R.id.local_watch).setOnClickListener(go2WirelessSettingsViewClickListener);
        }
        return centerNoNetView;
    }

    /**
     * 获取空界面
     */
    private View getEmptyView() {
        if (emptyView == null) {
            // Cached for the same reason as the top view: once inflated, the empty_layout stub is
            // gone from baseView.
            emptyView = ((ViewStub) baseView.findViewById(R.id.empty_layout)).inflate();
        }
        return emptyView;
    }

    /**
     * 获取暂无结果界面
     */
    private View getNoResultsView() {
        if (noResultsView == null) {
            noResultsView = getEmptyView().findViewById(R.id.no_results);
        }
        return noResultsView;
    }

    /**
     * 获取消息页面
     */
    private View getMsgView() {
        if (msgView == null) {
            // Inflated once; the stub is then gone from the hierarchy, so the field holds the only
            // reference.
            msgView = ((ViewStub) baseView.findViewById(R.id.msg_layout)).inflate();
        }
        return msgView;
    }

    public void addSubscribe(Disposable disposable) {
        // Collects subscriptions so onDestroy can dispose of them all together. In RxJava a
        // CompositeDisposable that has already been disposed immediately disposes anything added
        // to it later.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public void unSubscribe() {
        if (compositeDisposable != null) {
            // dispose, not clear, is used, so the container stays disposed for the rest of the
            // activity's life.
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with ActivityUtility.finish. The action bar home
        // button also comes here through onOptionsItemSelected.
        ActivityUtility.finish(mActivity);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: mActivity and baseView must exist before onCreateHandledException,
        // because subclasses call setContentView there, which adds to baseView.
        super.onCreate(savedInstanceState);
        mActivity = this;
        mWcsApplication = (BaseApplication) getApplication();

        // Every subclass is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewServer.get(this).addWindow(this);

        baseView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.base_view, null);

        // Without the annotation, needDetectedNetwork keeps its default of true.
        if (mActivity.getClass().isAnnotationPresent(WcsActivityAnnotation.class)) {
            WcsActivityAnnotation annotation = mActivity.getClass().getAnnotation(WcsActivityAnnotation.class);
            needDetectedNetwork = annotation.needDetectedNetwork();
        }

        PackageManager pm = getPackageManager();
        try {
            // The activity's manifest label becomes the action bar title when it has one, that is
            // when labelRes is nonzero; otherwise the bar keeps its current title.
            ActivityInfo info = pm.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (info.labelRes != 0) {
                getSupportActionBar().setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        displayHomeIcon(getSupportActionBar());

        try {
            // Exceptions from subclass setup are printed and reported instead of crashing the
            // activity, so a failing subclass can leave a partly set-up screen.
            onCreateHandledException(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
            ReportErrorUtil.reportError(this, ex);
        }

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Any exception while restoring saved state is printed and swallowed, so the activity
        // continues without the restored view state.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // super runs first. Then subscriptions are disposed, the HTTP requests tied to this
        // activity are cancelled, the activity is handed to AppManager.finishActivity, and its
        // ViewServer window is removed, matching addWindow in onCreate.
        super.onDestroy();
        unSubscribe();

        HttpUtil.cancelAllRequest(mActivity);

        AppManager.getAppManager().finishActivity(mActivity);
        ViewServer.get(mActivity).removeWindow(mActivity);
    }

    /**
     * Subclass setup hook, called at the end of onCreate; anything it throws is caught there.
     */
    public abstract void onCreateHandledException(Bundle savedInstanceState);

    /**
     * 初始化环境变量
     */
    @Override
    public void initEnvVar() {
        // The client and customer objects are registered before the base implementation runs.
        addEnvVar("client", getClientEnv());
        addEnvVar("customer", getCustomerEnv());

        super.initEnvVar();
    }

    /**
     * 客户端环境变量
     */
    private JsonObject getClientEnv() {
        JsonObject clientObj = new JsonObject();
        String channelCode = ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL");
        // isNumeric is false for null and empty strings, so a missing or non-numeric channel falls
        // back to 20. An all-digit value too large for an int makes Integer.valueOf throw
        // NumberFormatException.
        if (!StringUtils.isNumeric(channelCode)) {
            channelCode = "20";
        }
        // 获取当前客户端版本号
        String version = AppUtils.getVersionName(this);
        clientObj.addProperty("language", SystemService.getInstance().getLanguage());

        clientObj.addProperty("channel", Integer.valueOf(channelCode));
        clientObj.addProperty("version", version);
        // env is always 2. appChannel is added only for the Cambodia edition and is otherwise
        // absent rather than false.
        clientObj.addProperty("env", 2);
        if (SystemService.getInstance().isCambodiaEdition()) {
            clientObj.addProperty("appChannel", true);
        }

        // The selected city and the GPS city are each added only when non-null, so the page may
        // receive neither key, one, or both.
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        if (city != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", city.getCityId());
            jsonObject.addProperty("cName", city.getName());
            jsonObject.addProperty("eName", city.getEname());
            jsonObject.addProperty("lat", city.getLatitude());
            jsonObject.addProperty("lng", city.getLongitude());
            clientObj.add("city", jsonObject);
        }

        if (gpsCity != null) {
            JsonObject gpsCityObj = new JsonObject();
            gpsCityObj.addProperty("id", gpsCity.getCityId());
            gpsCityObj.addProperty("cName", gpsCity.getName());
            gpsCityObj.addProperty("eName", gpsCity.getEname());
            gpsCityObj.addProperty("lat", gpsCity.getLatitude());
            gpsCityObj.addProperty("lng", gpsCity.getLongitude());
            clientObj.add("gpsCity", gpsCityObj);
        }

        return clientObj;
    }

    /**
     * 客户变量
     */
    private JsonObject getCustomerEnv() {
        JsonObject customerObj = new JsonObject();

        // With no current user, customer is an empty JSON object.
        UserV2 user = UserService.getInstance().getUser();
        if (user != null) {
            customerObj.addProperty("id", user.getUserId()); // 用户ID
            customerObj.addProperty("name", user.getUserName()); // 用户姓名
            customerObj.addProperty("image", user.getUserImagePath()); // 用户头像
            customerObj.addProperty("cellphone", user.getUserNumberPhone()); // 用户手机号
        }

        return customerObj;
    }

    @Override
    public void initWebView() {
        webView = new BaseWebView(this);
        // Environment variables are set only when the stored privatePolicyVersion is at least
        // privatePolicyUpdateVersion. If neither is stored, the defaults compare 1 <= 0, so they
        // are skipped.
        if (SpUtils.decodeInt("privatePolicyUpdateVersion", 1) <= SpUtils.decodeInt("privatePolicyVersion", 0)) {
            initEnvVar();
        }
        // The chrome client and the WcsWebViewClient are bound to the same BaseWebView created
        // above.
        webView.init(this, new MundoChromeClient(webView), new WcsWebViewClient(webView));
    }

    public void configActionBar(JsonObject params) {
        // The custom view and action bar reference are obtained on the calling thread; attaching
        // them and reading params happen on the UI thread through runOnUiThread.
        CustomActionBarView actionBarView = new CustomActionBarView(this);
        ActionBar actionBar = getSupportActionBar();
        runOnUiThread(() -> initActionBar(actionBar, actionBarView, params));
    }

    private void initActionBar(final ActionBar actionBar, final CustomActionBarView actionBarView,
                                 final JsonObject data) {
        // The custom view fills the whole bar and is centered.
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        String title = JsonUtils.jsonElementToString(data.get("title"));
        // An empty or missing title leaves the view's own default title.
        if (StringUtils.isNotEmpty(title)) {
            actionBarView.setTitle(title);
        }

        JsonArray leftButtons = JsonUtils.jsonElementToArray(data.get("leftButtons"));
        int leftButtonsSize = leftButtons.size();
        // Any left button turns off home-as-up so the up arrow does not appear beside them. With
        // no left buttons, the bar's existing setting stays.
        if (leftButtonsSize > 0) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        for (int i = 0; i < leftButtonsSize; i++) {
            JsonObject leftButtonData = JsonUtils.jsonElementToJsonObject(leftButtons.get(i));
            MenuAction leftMenuAction = new MenuAction(leftButtonData);
            actionBarView.addLeftAction(leftMenuAction);
        }

        JsonArray rightButtons = JsonUtils.jsonElementToArray(data.get("rightButtons"));
        int rightButtonsSize = rightButtons.size();
        // Right buttons are added from last to first: for [A, B, C], addRightAction receives C,
        // then B, then A.
        for (int i = rightButtonsSize - 1; i >= 0; i--) {
            JsonObject rightButtonData = JsonUtils.jsonElementToJsonObject(rightButtons.get(i));
            MenuAction rightMenuAction = new MenuAction(rightButtonData);
            actionBarView.addRightAction(rightMenuAction);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes to onBackPressed, then super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayHomeIcon(ActionBar actionBar) {
        if (actionBar != null) {
            // Hides the app icon in the action bar.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Action-bar button built from one JSON button object, holding a title, an image, a numeric
     * tag and an optional dropdown array.
     */
    public class MenuAction implements CustomActionBarView.Action {

        private final String title;
        private final String image;
        private final int tag;
        private final JsonArray dropdown;

        public MenuAction(JsonObject data) {
            this.title = JsonUtils.jsonElementToString(data.get("title"));
            this.image = JsonUtils.jsonElementToString(data.get("image"));
            this.tag = JsonUtils.jsonElementToInteger(data.get("tag"));
            this.dropdown = JsonUtils.jsonElementToArray(data.get("dropdown"));
        }

        @Override
        public String getDrawable() {
            return image;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void performAction(View view) {
            // With no dropdown, a press sends NavbarButtonPressed with this button's tag to the
            // page. Otherwise a popup lists the dropdown entries, and choosing one sends that
            // entry's tag instead.
            if (dropdown == null || dropdown.size() <= 0) {
                fireDocumentEvent("NavbarButtonPressed", tag);
            } else {
                DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(view.getContext(), view);
                int dropdownItemSize = dropdown.size();
                for (int i = 0; i < dropdownItemSize; i++) {
                    JsonObject dropdownData = JsonUtils.jsonElementToJsonObject(dropdown.get(i));
                    WcsDroppyMenuCustomItem droppyMenuCustomItem = new WcsDroppyMenuCustomItem(dropdownData);
                    droppyBuilder.addMenuItem(droppyMenuCustomItem);
                }

                droppyBuilder.setOnClick((v, id) -> {
                    onDropdownItemClick(v, id);
                });

                droppyBuilder.build().show();
            }
        }

        private void onDropdownItemClick(View v, int id) {
            // The id from the popup is used as an index into dropdown, which relies on the items
            // having been added in array order, as performAction does.
            JsonObject dropdownData = JsonUtils.jsonElementToJsonObject(dropdown.get(id));
            int dropdownTag = JsonUtils.jsonElementToInteger(dropdownData.get("tag"));
            fireDocumentEvent("NavbarButtonPressed", dropdownTag);
        }
    }

    /**
     * Dropdown row rendered from droppy_mune_item, showing a title and an icon described by the
     * same JSON shape as MenuAction.
     */
    public class WcsDroppyMenuCustomItem extends DroppyMenuCustomItem {

        private final String title;
        private final String image;
        private final int tag;
        private final JsonArray dropdown;

        public WcsDroppyMenuCustomItem(JsonObject data) {
            super(R.layout.droppy_mune_item);
            // Marked clickable so the popup reports selections of this row.
            isClickable = true;
            this.title = JsonUtils.jsonElementToString(data.get("title"));
            this.image = JsonUtils.jsonElementToString(data.get("image"));
            this.tag = JsonUtils.jsonElementToInteger(data.get("tag"));
            this.dropdown = JsonUtils.jsonElementToArray(data.get("dropdown"));
        }

        @Override
        public View render(Context context) {
            // The row view is inflated once and reused, so repeated render calls rebind the same
            // view.
            if (renderedView == null) {
                renderedView = LayoutInflater.from(context).inflate(customViewResourceId, null);
            }

            TextView titleText = (TextView) renderedView.findViewById(R.id.title);
            final ImageView iconImage = (ImageView) renderedView.findViewById(R.id.icon_imageview);
            IconTextView iconText = (IconTextView) renderedView.findViewById(R.id.icon_textview);

            titleText.setText(title);
            
            // image selects the icon source. An http or https URL is loaded asynchronously and
            // tinted. A name starting with "wcs" maps to a drawable, e.g. "wcs-share" becomes
            // "ic_wcs_share". Anything else is icon-font text in braces, e.g. "fa-star" becomes
            // "{fa-star}".
            if (URLUtil.isHttpsUrl(image) || URLUtil.isHttpUrl(image)) {
                iconImage.setVisibility(View.VISIBLE);
                iconText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);

                // The tinted bitmap is set only when loading completes; until then the image view
                // shows whatever it held before.
                ImageLoader.getInstance().loadImage(image, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Drawable icon = new BitmapDrawable(getResources(), loadedImage);
                        iconImage.setImageDrawable(tintDrawable(icon, ColorStateList
                                .valueOf(getResources().getColor(R.color.droppy_mune_icon_color))));
                    }
                });
            } else {
                if (image.startsWith("wcs")) {
                    iconImage.setVisibility(View.VISIBLE);
                    iconText.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    // A name with no matching drawable raises an exception that is printed,
                    // leaving the icon empty.
                    try {
                        Drawable icon = ResourcesCompat.getDrawable(getResources(), ResourceUtil.getDrawableId(BaseWebViewActivity.this,
                                "ic_" + image.replace("-", "_")), null);
                        iconImage.setImageDrawable(tintDrawable(icon,
                                ColorStateList.valueOf(getResources().getColor(R.color.droppy_mune_icon_color))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    iconImage.setVisibility(View.GONE);
                    iconText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    iconText.setText("{" + image + "}");
                }

            }

            return renderedView;
        }
    }

    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The wrapped drawable carries the tint and must be used in place of the original, which
        // is what both callers set on the ImageView.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public class WcsWebViewClient extends MundoWebViewClient {
        public WcsWebViewClient(MundoWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // App URLs are passed to ActivityUtility.switchTo as intent data, and true is
            // returned, so the web view does not load them itself.
            if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                ActivityUtility.switchTo(view.getContext(), intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The loading overlay is hidden before the base class handles the finished page.
            hideProgressView();

            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The base handling runs first, then the loading overlay is removed so the error page
            // is not covered.
            hideProgressView();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // After the base handling, the load with the certificate error is cancelled and the
            // loading overlay removed.
            handler.cancel();
            hideProgressView();
        }

        final private void onSslProceed(SslErrorHandler handler, DialogInterface dialog, int which) {
            hideProgressView();
            handler.proceed();
        }
    }

    private String getPageName() {
        // Strips every "Activity" from the simple class name and lower-cases the first letter.
        // TaskActivity gives "task", and ActivityDetailActivity gives "detail". The result is
        // empty when mActivity is null.
        String pageName = "";
        if (mActivity != null) {
            String activityName = mActivity.getClass().getSimpleName().replace("Activity", "");
            if (activityName != null) {
                activityName = StringUtils.uncapitalize(activityName);
            }
            pageName = activityName;
        }
        return pageName;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics run only for the China edition. Page timing is skipped when the runtime class
        // is a FragmentActivity, while session tracking always runs.
        if (SystemService.getInstance().isChinaEdition()) {
            if (!(mActivity instanceof FragmentActivity)) {
                MobclickAgent.onPageEnd(getPageName());
            }
            MobclickAgent.onPause(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SystemService.getInstance().isChinaEdition()) {
            if (!(mActivity instanceof FragmentActivity)) {
                MobclickAgent.onPageStart(getPageName());
            }
            MobclickAgent.onResume(mActivity);
        }
        // The share-link check runs only for the China edition, and only when the same
        // policy-version test used in initWebView passes.
        if (SpUtils.decodeInt("privatePolicyUpdateVersion", 1) <= SpUtils.decodeInt("privatePolicyVersion", 0) && SystemService.getInstance().isChinaEdition()) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            // 粘贴板没有内容时
            clip = clipboard.getPrimaryClip();
            if (clip == null) {
                return;
            }
            // 从sp里面中获取到当前分享的链接
            localShareUrl = SpUtils.decodeString("localShareUrl", "default");

            if (isRemoveShareUrl) {
                if (clipboard != null && clip != null) {
                    // 从粘贴板获取粘贴的内容
                    ClipData clipData = clip;
                    // Only the first clip item is inspected.
                    ClipData.Item item = clipData.getItemAt(0);
                    // 业务逻辑：监测粘贴板中有没有分享链接，如果有提示用户是否打开app

                    if (item == null || item.getText() == null) {
                        return;
                    } else if (item.getText().equals("")) {
                        return;
                    } else if (item.getText().toString().contains("https://m.shareapp.example/")) {
                        if (item.getText().toString().contains("task/?e=") || item.getText().toString().contains("project/?e=") || item.getText().toString().contains("shareactivity/?e=")) {
                            // 弹框的执行方法
                            DialogInterface.OnClickListener positiveListener = null;
                            DialogInterface.OnClickListener negativeListener = null;
                            // 当local状态为默认值时
                            if ("default".equals(localShareUrl)) {
                                // The button order, OK then cancel, matches the order of the
                                // listener arrays passed to AppDialog.show.
                                String[] buttons = new String[]{getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)};
                                String itemStr = item.getText().toString();
                                // 当分享链接是任务分享链接时
                                if (itemStr.contains("task/?e=")) {
                                    // 把分享链接中e=后面的内容截取出来
                                    String regx = "[(a-zA-Z0-9-)|  ~ | * ]"; // 正则表达式
                                    // The class matches letters, digits, parentheses, '-', '|',
                                    // space, '~' and '*'. The loop keeps every matching character
                                    // after "task/?e=" (8 characters) and skips the rest, so other
                                    // punctuation or script anywhere after the marker is dropped.
                                    // Then '~' becomes '=', '*' becomes '+', '-' becomes '/', and
                                    // "Stage" is removed, so "ab~*-" turns into "ab=+/".
                                    Pattern p = Pattern.compile(regx); // 对正则表达式 进行编译
                                    String et = itemStr.substring(itemStr.indexOf("task/?e=") + 8, itemStr.length());
                                    Matcher m = p.matcher(et); // 验证 源字符串
                                    String stage = "";
                                    while (m.find()) {
                                        stage += m.group();
                                    }
                                    stage = stage.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
                                    String taskId = "";
                                    // If decryption throws, the whole check ends quietly, and the
                                    // clipboard and stored link stay as they were.
                                    try {
                                        taskId = Common.decrypt(stage, "<SHARE_LINK_KEY>");// 加密参数
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    // The decrypted value must contain 't' and be longer than one
                                    // character.
                                    if (!taskId.contains("t") || taskId.length() <= 1) {
                                        return;
                                    }
                                    // The id is what follows the first 't', so "t123" gives "123".
                                    // keyword is the text from index 2 up to the first full-width
                                    // comma, so "xxName，..." gives "Name". It is null when no such
                                    // comma is found at index 2 or later.
                                    String targetId = taskId.substring(taskId.indexOf("t") + 1, taskId.length());
                                    // 将分享链接中的任务名截取出来，弹框显示
                                    String keyword = itemStr.length() > 2 && itemStr.indexOf("，") >= 2
                                            ? itemStr.substring(2, itemStr.indexOf("，")) : null;
                                    // 弹框中确定按钮的实现方法
                                    positiveListener = (dialog, whichButton) -> {
                                        // Confirming opens TaskActivity with the id and keyword
                                        // and then closes the dialog.
                                        openTask(targetId, keyword, dialog, whichButton);
                                    };
                                    // 清空粘贴板的内容，重置local状态
                                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                                    // The clipboard has just been emptied and the stored link
                                    // reset before the dialog is shown, so later resumes do not
                                    // prompt again for this text.
                                    SpUtils.encode("localShareUrl", "default");
                                    // 弹框中取消按钮的方法
                                    negativeListener = (dialog, whichButton) -> {
                                        dialog.dismiss();
                                    };
                                    AppDialog.show(this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.msg_open_app_share), buttons, new DialogInterface.OnClickListener[]{positiveListener, negativeListener});
                                } else if (itemStr.contains("project/?e=")) {
                                    String regx = "[(a-zA-Z0-9-)|  ~ | * ]";
                                    Pattern p = Pattern.compile(regx);
                                    // "project/?e=" is 11 characters; the cleanup and decryption
                                    // match the task branch.
                                    String et = itemStr.substring(itemStr.indexOf("project/?e=") + 11, itemStr.length());
                                    Matcher m = p.matcher(et);
                                    String stage = "";
                                    while (m.find()) {
                                        stage += m.group();
                                    }
                                    stage = stage.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
                                    String taskId = "";
                                    try {
                                        taskId = Common.decrypt(stage, "<SHARE_LINK_KEY>");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    // e解密后获取到项目的id
                                    if (!taskId.contains("p")) {
                                        return;
                                    }
                                    if (taskId.length() <= 1) {
                                        return;
                                    }
                                    if (!taskId.contains("c")) {
                                        return;
                                    }
                                    // The decrypted value must contain both 'p' and 'c'. The id is
                                    // the text between the first 'p' and the first 'c', so "p45c7"
                                    // gives "45".
                                    String targetId = taskId.substring(taskId.indexOf("p") + 1, taskId.indexOf("c"));
                                    final String keyword = itemStr.length() > 2 && itemStr.indexOf("，") >= 2
                                            ? itemStr.substring(2, itemStr.indexOf("，")) : null;

                                    positiveListener = (dialog, whichButton) -> {
                                        // Confirming opens ProjectActivity with the id and name
                                        // and closes the dialog.
                                        openProject(targetId, keyword, dialog, whichButton);
                                    };
                                    negativeListener = (dialog, whichButton) -> {
                                        dialog.dismiss();
                                    };
                                    // 清空粘贴板的内容，重置local状态
                                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                                    SpUtils.encode("localShareUrl", "default");
                                    AppDialog.show(this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.msg_open_app_share), buttons, new DialogInterface.OnClickListener[]{positiveListener, negativeListener});
                                } else if (itemStr.contains("shareactivity/?e=")) {
                                    String regx = "[(a-zA-Z0-9-)|  ~ | * ]";
                                    Pattern p = Pattern.compile(regx);
                                    // "shareactivity/?e=" is 17 characters; the same character
                                    // filter and substitutions apply.
                                    String et = itemStr.substring(itemStr.indexOf("shareactivity/?e=") + 17, itemStr.length());
                                    Matcher m = p.matcher(et);
                                    String stage = "";
                                    while (m.find()) {
                                        stage += m.group();
                                    }
                                    stage = stage.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
                                    String taskId = "";
                                    try {
                                        taskId = Common.decrypt(stage, "<SHARE_LINK_KEY>");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    if (!taskId.contains("a")) {
                                        return;
                                    }
                                    if (taskId.length() <= 1) {
                                        return;
                                    }
                                    // identity is everything after the first 'a', so "a99" gives
                                    // 99 once parsed as a long.
                                    String identity = taskId.substring(taskId.indexOf("a") + 1);
                                    final StringBuilder keyword = new StringBuilder();
                                    if (itemStr.length() > 2 && itemStr.indexOf("，") >= 2) {
                                        keyword.append(itemStr.substring(2, itemStr.indexOf("，")));
                                    } else {
                                        keyword.setLength(0);
                                    }
                                    long id = Long.parseLong(identity);

                                    // Fetches the activity details on the io scheduler and handles
                                    // the result on the main thread. The clipboard is cleared and
                                    // the dialog shown only inside success, so a failed request
                                    // leaves the clipboard for the next resume.
                                    ActivityService.getInstance().getActivityDetailV2(id)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .doOnError(throwable -> {

                                            })
                                            .subscribe(new WcsSubscriber(BaseWebViewActivity.this) {

                                                @Override
                                                public void success(JsonObject data) {
                                                    // The page title and address come from the detail
                                                    // response, not from the copied text.
                                                    final String url = JsonUtil.jsonElementToString(data.get("url"));
                                                    final String name = JsonUtil.jsonElementToString(data.get("name"));

                                                    // 弹框中确定按钮的监听
                                                    DialogInterface.OnClickListener positiveListener = (dialog, whichButton) -> {
                                                        openWebPage(name, url, dialog, whichButton);
                                                    };
                                                    DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                                                        dialog.dismiss();
                                                    };
                                                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                                                    SpUtils.encode("localShareUrl", "default");
                                                    AppDialog.show(BaseWebViewActivity.this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.msg_open_app_share), buttons, new DialogInterface.OnClickListener[]{positiveListener, negativeListener});
                                                }
                                            });
                                }
                            } else if (localShareUrl.equals(item.getText().toString())) {
                                // 链接与本地存储相同
                                // 清空粘贴板的内容，重置local状态
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                                // The copied link matches the one this app stored, so both are
                                // cleared without showing a dialog.
                                SpUtils.encode("localShareUrl", "default");
                            } else {
                                // 链接不同，清空local
                                if (localShareUrl.contains("task/?e=") || localShareUrl.contains("project/?e=") || localShareUrl.contains("shareactivity/?e=")) {
                                    // A different stored share link is reset to "default", so a
                                    // later resume can offer the dialog for the new clipboard
                                    // text.
                                    SpUtils.encode("localShareUrl", "default");
                                }
                            }
                        }
                    }
                }
            } else {
                // A false flag skips exactly one check and is then restored.
                isRemoveShareUrl = true;
            }
        }
    }

    private void openWebPage(String name, String url, DialogInterface dialog, int whichButton) {
        // Opens WebActivity with the detail's name as title and its url, then dismisses the
        // dialog.
        Params params = new Params();
        params.put("title", name);
        params.put("url", url);
        ActivityUtility.switchTo(BaseWebViewActivity.this.mActivity, WebActivity.class, params);
        dialog.dismiss();
    }

    private void openTask(String targetId, String taskTitle, DialogInterface dialog, int whichButton) {
        // taskTitle is added only when non-null, whereas openProject puts name even when it is
        // null.
        Params params = new Params();
        params.put("id", targetId);
        if (taskTitle != null) {
            params.put("taskTitle", taskTitle);
        }
        ActivityUtility.switchTo(mActivity, TaskActivity.class, params);
        dialog.dismiss();
    }

    private void openProject(String targetId, String projectTitle, DialogInterface dialog, int whichButton) {
        Params params = new Params();
        params.put("id", targetId);
        params.put("name", projectTitle);
        ActivityUtility.switchTo(mActivity, ProjectActivity.class, params);
        dialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The ad status is saved on every stop, including when the app goes to the background.
        AdService.getInstance().saveAdStatus(this);
    }

    public void showProgressDialog() {
        // 创建ProgressDialog对象
        mpDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为环形，
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mpDialog.setMessage(getResources().getString(R.string.load_city));
        // 设置ProgressDialog 的进度条是否不明确
        mpDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        mpDialog.setCancelable(true);
        // 设置点击进度对话框外的区域对话框不消失
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.show();
    }

    public void dismissDialog() {
        // Skipped while the activity is finishing, and any exception from dismiss is printed and
        // swallowed.
        try {
            if (mActivity != null) {
                if (!mActivity.isFinishing()) {
                    if (mpDialog != null) {
                        mpDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHttpUrl(String fancyUrl) {
        // These overloads default the version-prefix flag to true and forward to UrlUtil.
        return getHttpUrl(true, fancyUrl);
    }

    public String getHttpUrl(int path) {
        return getHttpUrl(true, path);
    }

    public String getHttpUrl(boolean isWithNewVersionPrefix, String fancyUrl) {
        return UrlUtil.getHttpUrl(isWithNewVersionPrefix, fancyUrl);
    }

    public String getHttpUrl(boolean isWithNewVersionPrefix, int path) {
        return UrlUtil.getHttpUrl(isWithNewVersionPrefix, path);
    }

    public void setDisplayedNoNetLayoutAtTop(boolean topYes) {
        // Takes effect on the next getNoNetView call; a view that is already showing stays as it
        // is.
        this.isDisplayedNoNetLayoutAtTop = topYes;
    }

    private final View.OnClickListener retryLoadViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener go2WirelessSettingsViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the general system settings screen; this listener is attached to both
            // no-network views.
            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    };

    public boolean isInit() {
        // Simple accessor for the isInit flag; setInit writes it and nothing else in this class
        // changes it.
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }
}
