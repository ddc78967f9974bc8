/*
 * Shows a full-screen ad over the host activity. The ad layout is added straight onto the window's
 * decor view instead of being returned as the fragment's view. A local HTML file named in
 * AdService's ad info is loaded into a WebView. When the page finishes, the ad becomes visible,
 * the window goes fullscreen and a once-per-second countdown runs on the skip button. Skipping or
 * reaching the end of the countdown calls the CompleteListener and then dismiss. Tapping the ad
 * opens its link and dismisses without calling the listener. Call setCompleteListener before show.
 */
package com.brarara.wcs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.core.LabaFragment;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.AdService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.AdWebActivity;
import com.brarara.wcs.ui.BaseSplashActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AdFragment extends LabaFragment {

    /**
     * Fade length in milliseconds; onDestroyView also uses it as the delay before detaching the
     * view, so removal waits for the fade-out.
     */
    private static final int ALPHA_DURATION = 300;

    private static final int TRANSLATE_DURATION = 200;

    private View mView;

    private TextView skipButton;

    private String skipBtText;

    private WebView webView;

    /**
     * Set by dismiss and never cleared here; callers read it through isCancelled.
     */
    private boolean mCancelled = false;

    /**
     * The host window's decor view; the ad view is added here and removed in onDestroyView, so it
     * overlays the whole window, status bar area included.
     */
    private ViewGroup mGroup;

    private Activity mActivity;

    /**
     * Countdown length in seconds, read from the ad info "duration"; the countdown finishes on the
     * tick whose index equals this value.
     */
    private int adDuration;

    private Disposable intervalSubscription;

    /**
     * Tag under which show adds this fragment; dismiss only removes the fragment when the manager
     * can find it by this tag.
     */
    private final String TAG = "adFragment";

    /**
     * Called when the user skips or the countdown runs out, but not when the ad itself is tapped.
     */
    private CompleteListener completeListener;

    private Animation createAlphaInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ALPHA_DURATION);
        return animation;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(ALPHA_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createTranslationInAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(TRANSLATE_DURATION);
        return animation;
    }

    /**
     * Slides from the view's own position down by its full height; fill-after keeps the end state
     * until the view is removed.
     */
    private Animation createTranslationOutAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        animation.setDuration(TRANSLATE_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * The timer is disposed first so a pending tick cannot call the listener and dismiss a second
     * time.
     */
    private void onSkipClicked(View view) {
        if (intervalSubscription != null)
            intervalSubscription.dispose();
        if (completeListener != null)
            completeListener.call();
        dismiss(getActivity());
    }

    private void settingWebView() {
        skipButton.setOnClickListener(view -> onSkipClicked(view));
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP opens the link, so a tap opens it once; returning false below
                // still lets the WebView receive the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // 点击广告时按链接类型跳转
                    JsonObject adInfo = AdService.getInstance().getAdInfo();
                    if (adInfo != null) {
                        String adUrl = JsonUtil.jsonElementToString(adInfo.get("clickLink"));
                        // App deep links are routed internally through ActivityUtility with the
                        // link as the intent's data.
                        if (LabaURLUtil.isWCSUrl(adUrl) || LabaURLUtil.isWeiChaiShiUrl(adUrl)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(adUrl));
                            ActivityUtility.switchTo(getActivity(), intent);
                        } else {
                            // A flag of 1 sends the link to the system through a VIEW intent; any
                            // other value opens it in AdWebActivity with the url and ad id.
                            int externalLinkFlag = JsonUtil.jsonElementToInteger(adInfo.get("externalLinkFlag"));
                            if (externalLinkFlag == 1) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri uri = Uri.parse(adUrl);
                                intent.setData(uri);
                                startActivity(intent);
                            } else {
                                String id = JsonUtil.jsonElementToString(adInfo.get("id"));
                                Intent intent = new Intent(getActivity(), AdWebActivity.class);
                                Params params = new Params();
                                params.put("url", adUrl);
                                params.put("adId", id);
                                // The extra action value of 1 is added only when the ad is shown
                                // from a splash activity.
                                if (getActivity() instanceof BaseSplashActivity) {
                                    params.put("action", 1);
                                }
                                ActivityUtility.switchTo(getActivity(), intent, params);
                            }
                        }
                    }

                    // After a click the ad closes without calling completeListener, unlike skip
                    // and timeout.
                    if (intervalSubscription != null)
                        intervalSubscription.dispose();
                    dismiss(getActivity());
                }

                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-page navigation to app links is handed off, and returning true stops the
                // WebView from loading it; other URLs use the default handling.
                if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(view.getContext(), intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);

                if (getActivity() != null)
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (intervalSubscription != null)
                    intervalSubscription.dispose();
                // The interval's first tick comes at once, then one arrives per second. With
                // adDuration 3, the button reads 3, 2, 1, 0, and tick 3 ends the ad. Any earlier
                // subscription is disposed so a second page load does not run two timers.
                intervalSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // This guard keeps the label from showing negative counts.
                            if (adDuration - aLong >= 0)
                                skipButton.setText(adDuration - aLong + " " + skipBtText);
                            if (aLong == adDuration) {
                                if (intervalSubscription != null)
                                    intervalSubscription.dispose();
                                if (completeListener != null)
                                    completeListener.call();
                                dismiss(getActivity());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            }
        });

    }

    /**
     * Marks the ad cancelled and leaves fullscreen, then removes the fragment unless the host is a
     * BaseSplashActivity. In that case the fragment stays attached and only the flag and window
     * state change.
     */
    public void dismiss(Activity activity) {
        mCancelled = true;
        if (activity != null)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (activity instanceof BaseSplashActivity)
            return;

        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(TAG) != null) {
            try {
                // Pops the entry that show pushed onto the back stack, then also removes the
                // fragment in a separate transaction.
                getFragmentManager().popBackStack();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout has no parent here; it is attached to the decor view after its
        // listeners and client are set up.
        mActivity = getActivity();
        mGroup = (ViewGroup) mActivity.getWindow().getDecorView();
        mView = getLayoutInflater().inflate(R.layout.ad_layout, null);
        webView = (WebView) mView.findViewById(R.id.web_view);
        skipButton = (TextView) mView.findViewById(R.id.skip_button);
        skipBtText = getResources().getString(R.string.skip);

        // Listeners and the WebViewClient must be in place before loadUrl, or onPageFinished would
        // not start the countdown.
        settingWebView();
        mGroup.addView(mView);
        JsonObject adInfo = AdService.getInstance().getAdInfo();
        if (adInfo != null) {
            String filePath = JsonUtil.jsonElementToString(adInfo.get("filePath"));
            adDuration = JsonUtil.jsonElementToInteger(adInfo.get("duration"));
            File file = new File(filePath);
            // If the cached ad file is gone, the stored ad JSON is removed instead; nothing loads,
            // so the countdown never starts. The same holds when the ad info is null.
            if (file.exists()) {
                webView.loadUrl("file://" + filePath);
            } else {
                SpUtils.removeKey(WcsConstants.AD_JSON_KEY);
            }
        }

        // The real ad view lives in the decor view, so the fragment's own view comes from the base
        // class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so no later tick calls dismiss or the listener after the view is
        // torn down.
        if (intervalSubscription != null)
            intervalSubscription.dispose();
        mView.startAnimation(createTranslationOutAnimation());
        mView.startAnimation(createAlphaOutAnimation());
        // The view is removed after the fade-out ends.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(mView);
            }
        }, ALPHA_DURATION);
        super.onDestroyView();
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    /**
     * The fragment is added without a container, under TAG, and onto the back stack;
     * commitAllowingStateLoss lets it be shown even after the activity has saved its state.
     */
    public void show(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public interface CompleteListener {
        void call();
    }
}
