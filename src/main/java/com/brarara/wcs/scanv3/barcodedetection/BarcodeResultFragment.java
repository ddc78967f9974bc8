/*
 * Shows the fields of a scanned code in a dialog. show() packs the list into the fragment's
 * arguments and displays it under a fixed tag, dismiss() finds it again by that tag, and
 * onCreateView builds one text line per field from the arguments. Because the list sits in the
 * arguments and not in a field, the dialog can rebuild its lines when the fragment is recreated.
 */
package com.brarara.wcs.scanv3.barcodedetection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Lists the fields of a scanned code, one "label: value" line each.
 */
public class BarcodeResultFragment extends DialogFragment {

    private static final String TAG = "BarcodeResultFragment";
    private static final String ARG_BARCODE_FIELD_LIST = "arg_barcode_field_list";

    public static void show(FragmentManager fragmentManager, ArrayList<BarcodeField> barcodeFieldList) {
        BarcodeResultFragment fragment = new BarcodeResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_BARCODE_FIELD_LIST, barcodeFieldList);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, TAG);
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // The instanceof check also makes this do nothing when no dialog with the tag is showing,
        // because findFragmentByTag then returns null.
        if (fragment instanceof BarcodeResultFragment) {
            ((BarcodeResultFragment) fragment).dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        // Missing arguments or a missing list leave the dialog empty instead of failing.
        ArrayList<BarcodeField> barcodeFieldList = getArguments() == null ? null
                : getArguments().<BarcodeField>getParcelableArrayList(ARG_BARCODE_FIELD_LIST);
        if (barcodeFieldList != null) {
            for (BarcodeField field : barcodeFieldList) {
                TextView text = new TextView(inflater.getContext());
                // For example, a field labelled Format with the value QR_CODE shows as "Format:
                // QR_CODE".
                text.setText(field.label + ": " + field.value);
                layout.addView(text);
            }
        }
        return layout;
    }
}
