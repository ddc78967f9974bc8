/*
 * Wraps a styled Dialog in a chainable API for a title, a message and up to two buttons. Calls
 * must come in order: the constructor, then builder() to inflate the layout and hide every part,
 * then any setters, then show(). Setters fill in text and record flags, and updateViews reads
 * those flags at show time to reveal parts and choose button backgrounds. Setters called before
 * builder() would reach null views. With no title or message a default hint title is shown, and
 * with no buttons a single OK button that only dismisses is added.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.wcs.R;

public class AlertDialog {
    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout layout;
    private TextView titleText, msgText;
    private Button negativeButton, positiveButton;
    private ImageView lineImage;
    private boolean hasTitle = false, hasMsg = false;
    private boolean hasPositive = false, hasNegative = false;

    /**
     * Static access to the wrapped Dialog, used by the button handlers to dismiss it; it is null
     * until builder() has run.
     */
    public static Dialog getDialog(AlertDialog dialog) {
        return dialog.dialog;
    }

    /**
     * Keeps the default display so builder() can size the dialog as a share of the screen width.
     */
    public AlertDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * 根据被调用的方法更新界面
     * */
    private void updateViews() {
        // With neither title nor message, the title view is reused for a default hint so the
        // dialog never opens empty.
        if (!hasTitle && !hasMsg) {
            titleText.setText(R.string.msg_apply_hint);
            titleText.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (hasMsg) {
            msgText.setVisibility(View.VISIBLE);
        }
        //如果既没有确定按钮也没有取消按钮
        if (!hasPositive && !hasNegative) {
            // Fallback single button: OK text, the single-button background and a handler that
            // only dismisses the dialog.
            positiveButton.setText(R.string.ok);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.getDialog(AlertDialog.this).dismiss();
                }
            });
        }
        //如果有确定和取消按钮
        if (hasPositive && hasNegative) {
            // Two buttons get the left and right backgrounds plus the divider line between them.
            // The one-button cases below use the single-button background instead.
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_left_selector);
            lineImage.setVisibility(View.VISIBLE);
        }
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * 加载布局文件，初始化窗口大小
     * */
    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);
        // 获取自定义Dialog布局中的控件
        layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        // Every part starts GONE, and updateViews later turns on only the parts a setter flagged.
        titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setVisibility(View.GONE);
        msgText = (TextView) view.findViewById(R.id.txt_msg);
        msgText.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        lineImage = (ImageView) view.findViewById(R.id.img_line);
        lineImage.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The width set below is 85% of the display width, cast down to int, so a 1080 px wide
        // display gives 918 px.
        dialog.setContentView(view);
        // 调整Dialog宽度
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Only valid after builder(), since the dialog is created there.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * An empty string shows the default message resource; any other text is shown as given.
     */
    public AlertDialog setMsg(String str) {
        hasMsg = true;
        if ("".equals(str)) {
            msgText.setText(context.getResources().getString(R.string.msg_content));
        } else {
            msgText.setText(str);
        }
        return this;
    }

    /**
     * Empty text falls back to the default cancel label. The given listener runs first and the
     * dialog is dismissed afterwards, so the listener must not be null and sees the dialog still
     * showing.
     */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText(R.string.menu_cancle);
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                AlertDialog.getDialog(AlertDialog.this).dismiss();
            }
        });

        return this;
    }

    /**
     * Works like setNegativeButton: empty text falls back to OK, and the listener runs before the
     * dismiss.
     */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText(R.string.ok);
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                AlertDialog.getDialog(AlertDialog.this).dismiss();
            }
        });
        return this;
    }

    /**
     * An empty title shows the default title resource instead.
     */
    public AlertDialog setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleText.setText(R.string.msg_title);
        } else {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * updateViews runs here, after all setters, because visibility and backgrounds depend on the
     * final combination of flags.
     */
    public void show() {
        updateViews();
        dialog.show();
    }
}
