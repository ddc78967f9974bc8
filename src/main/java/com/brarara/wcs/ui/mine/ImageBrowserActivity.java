/*
 * Shows one profile image full-screen without a title bar and closes the screen when the
 * surrounding layout is tapped. The image address comes from the "headImg" extra. An address that
 * is neither http nor https is first combined with the profile_image_url string through
 * UserInfoUtil. ImageLoader then displays the result in the round image view.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片放大
 */
@WcsActivityAnnotation(isPrivate = true)
public class ImageBrowserActivity extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.img)
    public RoundImageView imgV;

    @BindView(R.id.layout_parent)
    public FrameLayout layoutParent;

    @Override
    public void onClick(View view) {
        // Only the parent layout has this activity as click listener, so other views never close
        // the screen.
        if (view.getId() == R.id.layout_parent) {
            ActivityUtility.finish(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and the setContentView in onCreateHandledException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browserimg);
        ButterKnife.bind(this);

        // A missing extra yields "", which fails both URL checks and goes through
        // processUserProfile like any other non-URL value.
        String headImg = getStringExtra("headImg", "");
        if (!URLUtil.isHttpUrl(headImg) && !URLUtil.isHttpsUrl(headImg)) {
            String headprofileImage = ResourceReader.readString(ImageBrowserActivity.this,
                    R.string.profile_image_url);
            headImg = UserInfoUtil.processUserProfile(headprofileImage, headImg);
        }
        ImageLoader.getInstance().displayImage(headImg, imgV);

        layoutParent.setOnClickListener(this);
    }
}
