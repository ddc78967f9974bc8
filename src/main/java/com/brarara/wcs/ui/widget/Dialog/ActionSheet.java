/*
 * Shows a bottom-anchored choice sheet with video, picture, camera and cancel entries. Each entry
 * reports a fixed int code to the caller's OnActionSheetSelected and then dismisses the sheet.
 * showSheet inflates the layout, wires all four click handlers to that one callback and places the
 * window at the bottom. It turns any cancel, by outside touch or back key, into the same CANCEL
 * code. It then shows the dialog and returns it so the caller can keep a handle on it.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.wcs.R;

public class ActionSheet {

    /**
     * Receives the sheet's choice; whichButton is one of the int constants below, not a view id.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Each entry passes its own value from these, so a caller tells the choices apart by comparing
     * whichButton with them.
     */
    public static final int PIC = 100;
    public static final int CAMERA = 200;
    public static final int VIDEO = 600;
    public static final int GALLERY = 300;
    public static final int CANCEL = 400;

    /**
     * actionSheetSelected is called by every entry and by the cancel handler, so it must not be
     * null.
     */
    public static Dialog showSheet(Context context,
                                   final OnActionSheetSelected actionSheetSelected,
                                   final DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.AlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_action_sheet, null);
        layout.setMinimumWidth(10000);

        TextView btn_vedio = (TextView) layout.findViewById(R.id.videoTextView);
        btn_vedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is reported before dismiss, so the callback runs while the sheet is
                // still on screen.
                actionSheetSelected.onClick(VIDEO);
                dlg.dismiss();
            }
        });
        TextView btn_pic = (TextView) layout.findViewById(R.id.picTextView);
        btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(PIC);
                dlg.dismiss();
            }
        });

        TextView btn_cam = (TextView) layout.findViewById(R.id.camTextView);
        btn_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(CAMERA);
                dlg.dismiss();
            }
        });

        TextView btn_cancel = (TextView) layout.findViewById(R.id.cancelTextView);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(CANCEL);
                dlg.dismiss();
            }
        });


        Window dlgWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.x = 0;  // 新位置X坐标
        lp.y = -1000;
        // Gravity sets the side of the screen the window sits on; the x and y values above are
        // offsets from that position.
        lp.gravity = Gravity.BOTTOM;   // 底端
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true); // 触摸空白关闭
        // Cancelling by an outside touch or the back key also reports CANCEL, so the caller sees
        // one code however the sheet was closed without a choice.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                actionSheetSelected.onClick(CANCEL);
                dlg.dismiss();
            }
        });
        // 设置layout
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
}
