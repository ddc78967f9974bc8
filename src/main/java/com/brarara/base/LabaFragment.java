/*
 * A RoboFragment subclass whose constructor and onActivityCreated only defer to the superclass.
 */
package com.brarara.base;

import android.os.Bundle;

import roboguice.fragment.RoboFragment;

public class LabaFragment extends RoboFragment {

    public LabaFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
