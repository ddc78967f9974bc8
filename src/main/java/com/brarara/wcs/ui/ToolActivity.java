package com.brarara.wcs.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.wcs.R;

import butterknife.BindView;

/**
 * Developer tool screen. Only its views are known (ToolActivity_ViewBinding fills them); nothing
 * in the app starts it.
 */
public class ToolActivity extends Activity {
    @BindView(R.id.upload_log_textview)
    View uploadLogTextView;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.button_temp)
    Button button_temp;
    @BindView(R.id.button_offline)
    Button button_offline;
    @BindView(R.id.button_answer)
    Button button_answer;
    @BindView(R.id.button_wcs)
    Button button_wcs;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.editText1)
    EditText editText1;
}
