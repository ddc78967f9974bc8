/*
 * A builder bound to a detail activity, with a theme that is passed to the platform builder
 * constructor. buildDilog inflates the map dialog layout and sets it as the view of a second,
 * local builder created from the given activity.
 */
package com.brarara.wcs.customize.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.R;

public class MapDialog extends AlertDialog.Builder {

    private DetailActivity detailActivity;
    private int themeResId = R.style.largeImageDialog;

    /**
     * The builder constructor that takes a theme needs a newer API level, and this annotation
     * suppresses the lint warning about it.
     */
    @SuppressLint("NewApi")
    public MapDialog(DetailActivity activity, int style) {
        super(activity, style);
        this.detailActivity = activity;
    }

    public void buildDilog(DetailActivity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // 这里加载布局文件
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with a null parent, so the layout params of the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.mapdialog, null);

        builder.setView(view);

    }

}
