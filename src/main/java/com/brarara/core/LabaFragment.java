package com.brarara.core;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class LabaFragment extends Fragment {

    public LabaFragment() {

    }
}
