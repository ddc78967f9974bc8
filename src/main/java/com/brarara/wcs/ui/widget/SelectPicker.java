/*
 * A full-screen popup holding two PickerView columns filled from the dates and times lists. Each
 * column's select listener stores the chosen index and text; the sure button dismisses the popup
 * and reports both to the OnPickerListener, while cancel only dismisses. Both lists must be
 * non-empty, since the first entry of each is read and preselected during construction.
 */
package com.brarara.wcs.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择控件
 */
public class SelectPicker extends PopupWindow {

    public PickerView datePicker;                   // 时间选择器
    public PickerView timePicker;
    public TextView sureButton, cancelButton;        // 确定 取消按钮
    private RelativeLayout parentLayout;        // 控件父布局
    private Activity activity = null;

    public List<String> dates = new ArrayList<String>();    // 时间数组
    public List<String> times = new ArrayList<String>();    // 时间数组
    public Context context;
    public BaseApplication app;


    public SelectPicker(Context context, List<String> dates, List<String> times) {

        this.context = context;
        // The application context is cast to BaseApplication, so this only works when the app's
        // Application class is that type.
        app = (BaseApplication) context.getApplicationContext();
        this.dates = dates;
        this.times = times;

        initView(context);
    }


    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_popupwindows_timepicker, null);

        sureButton = (TextView) view.findViewById(R.id.item_popupwindows_sure);
        cancelButton = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
        datePicker = (PickerView) view.findViewById(R.id.picker_date);
        timePicker = (PickerView) view.findViewById(R.id.picker_time);


        parentLayout = (RelativeLayout) view.findViewById(R.id.parent_name);
        setContentView(view);
        //透明度
        view.getBackground().setAlpha(1000);
        //popupwindow的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //popupwindow的高
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        //设置监听 默认给pickerview添加数据
        datePicker.setData(dates);
        timePicker.setData(times);
        // These defaults match the setSelected(0) calls below, so pressing sure without scrolling
        // either column reports the first date and the first time.
        selectedDate = dates.get(0);
        selectedTime = times.get(0);
        selectedDateIndex = 0;
        selectedTimeIndex = 0;

        datePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int index, String date) {
                selectedDateIndex = index;
                selectedDate = date;
            }
        });

        timePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int index, String time) {
                selectedTimeIndex = index;
                selectedTime = time;
            }
        });


        //按钮动作
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener gets the two indices joined by two spaces and the two values joined
                // by a comma, e.g. indices 2 and 5 give "2  5" and values "Mon" and "10:00" give
                // "Mon,10:00".
                pickerListener.onPicker(selectedDateIndex + "  " + selectedTimeIndex, selectedDate + "," + selectedTime);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        datePicker.setSelected(0);
        timePicker.setSelected(0);

    }

    private int selectedDateIndex;
    private String selectedDate;
    private int selectedTimeIndex;
    private String selectedTime;
    /**
     * Stays null until setPickerListener is called; the sure handler calls it without a null
     * check, so it must be set before the popup is used.
     */
    private OnPickerListener pickerListener;

    public void setPickerListener(OnPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    /**
     * The selection arrives only as strings, so callers must split them to recover the separate
     * indices and values.
     */
    public interface OnPickerListener {
        void onPicker(String index, String columnString);
    }

}
