/*
 * Shows one location as a marker on a map laid over the whole activity window, and removes it on a
 * touch. Callers set latitude, longitude, name and address, then call show(), which adds the
 * fragment with a back-stack entry. onCreateView inflates the map layout straight into the decor
 * view. onActivityCreatedHandledException reads the map widget found there to build and render the
 * marker, so it needs onCreateView to have run. dismiss() pops and removes the fragment, and
 * onDestroyView animates the layout out and detaches it. mDismissed gates show and dismiss so each
 * acts once per showing.
 */
package com.brarara.wcs.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ShowMapFragment extends BaseFragment {
    /**
     * True whenever the map is not showing; starting true lets the first show() proceed.
     */
    private boolean mDismissed = true;
    private ViewGroup mGroup;
    private static final int ALPHA_DURATION = 300;
    private static final int TRANSLATE_DURATION = 200;
    private View mView;
    /**
     * Stays -1 if setLatitude is not called before the marker is built; longitude works the same
     * way.
     */
    private float latitude = -1;
    private float longitude = -1;
    private String locationName;
    private String address;
    public WcsMapView wcsBaiduMapView;

    public ShowMapFragment() {
    }

    public boolean isDismiss() {
        return mDismissed;
    }

    private Animation createAlphaInAnimation() {
        final AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(ALPHA_DURATION);
        return alphaAnim;
    }

    private Animation createAlphaOutAnimation() {
        final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(ALPHA_DURATION);
        // Fill-after keeps the faded state once the animation ends, until the view is removed.
        alphaAnim.setFillAfter(true);
        return alphaAnim;
    }

    private Animation createTranslationInAnimation() {
        final int type = TranslateAnimation.RELATIVE_TO_SELF;
        // RELATIVE_TO_SELF with y going from 1 to 0 starts the view one full own height below its
        // place and slides it up into position.
        final TranslateAnimation translateAnim = new TranslateAnimation(type,
                0, type, 0, type, 1, type, 0);
        translateAnim.setDuration(TRANSLATE_DURATION);
        return translateAnim;
    }

    private Animation createTranslationOutAnimation() {
        final int type = TranslateAnimation.RELATIVE_TO_SELF;
        final TranslateAnimation translateAnim = new TranslateAnimation(type,
                0, type, 0, type, 0, type, 1);
        translateAnim.setDuration(TRANSLATE_DURATION);
        translateAnim.setFillAfter(true);
        return translateAnim;
    }

    public void dismiss() {
        // Every touch on the decor view calls this, so the flag keeps later touches from popping
        // or removing again.
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // Pops the entry that show() added to the back stack, then removes the fragment
        // explicitly.
        getFragmentManager().popBackStack();
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(ShowMapFragment.this);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // wcsBaiduMapView is assigned in onCreateView.
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();

        // Marker values come from the setters, with the info window shown open.
        OverlayEntity point = new OverlayEntity();
        point.setTitle(locationName);
        point.setSnippet(address);
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        point.setShowInfoWindow(true);

        // The same name and address are also attached as extra data under "title" and "subject".
        JsonObject ext = new JsonObject();
        ext.addProperty("title", locationName);
        ext.addProperty("subject", address);
        point.setExtraData(ext);

        mapView.addOverlay(point);

        mapView.render();
    }

    public BaseMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map is laid over the activity's decor view rather than hosted in a container
        mGroup = ((ViewGroup) getActivity().getWindow().getDecorView());
        mView = getLayoutInflater().inflate(R.layout.activity_detail_map, null);
        mGroup.addView(mView);

        wcsBaiduMapView = (WcsMapView) mView.findViewById(R.id.wcs_baidumap_view);

        // Set on the decor view itself, so a touch not consumed by a child view dismisses the map,
        // and returning true consumes the event.
        mGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // The map does not live in the returned view; it was already added to the decor view
        // above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        mView.startAnimation(createTranslationOutAnimation());
        mView.startAnimation(createAlphaOutAnimation());
        // Detaches the layout after ALPHA_DURATION (300 ms), when the fade-out has finished.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(mView);
            }
        }, ALPHA_DURATION);
        // Reset here too, so show() works again after a back press destroys the view without
        // dismiss().
        mDismissed = true;
        super.onDestroyView();
    }

    public void show(FragmentManager fragmentManager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;

        // Added without a container id; onCreateView places the map layout itself.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float tLatitude) {
        latitude = tLatitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float tLongitude) {
        longitude = tLongitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
