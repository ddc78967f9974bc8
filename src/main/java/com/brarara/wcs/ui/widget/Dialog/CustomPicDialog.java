/*
 * Builds a picture-code dialog for one phone number. It fetches a picture from UserService, shows
 * it, and checks the typed code with the server before calling the caller's positive listener.
 * Creating the Builder starts the first picture request at once. create() inflates the layout,
 * keeps the image and input views in fields, and wires the buttons plus a change-code link that
 * requests a new picture. The downloaded bytes are drawn into picImageView, which create()
 * assigns. Once the server accepts a code it is stored in picCode, and the positive listener
 * receives the dialog and BUTTON_POSITIVE.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义双按钮
 *
 */
public class CustomPicDialog extends Dialog {

    public CustomPicDialog(Context context) {
        super(context);
    }

    public CustomPicDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fields include the views assigned in create(), which the later click and network callbacks
     * share.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String cellphone;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        /**
         * Set by checkPicCode after a successful server check, or directly through setPicCode;
         * null before either happens.
         */
        private String picCode;
        private ImageView picImageView;
        private CleanEditText editText;

        public Builder setPicCode(String picCode) {
            this.picCode = picCode;
            return this;
        }

        public String getPicCode() {
            return this.picCode;
        }

        /**
         * Starts the first picture load right away, before create(). The result is drawn into
         * picImageView, which create() assigns.
         */
        public Builder(Context context, String phone) {
            this.context = context;
            this.cellphone = phone;
            loadPicCode(phone);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CustomPicDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomPicDialog dialog = new CustomPicDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_picdialog, null);
            // Views are kept in fields so that the click handler and the picture callback, which
            // run later, can reach them.
            picImageView = (ImageView) layout.findViewById(R.id.imageView_piccode);
            editText = (CleanEditText) layout.findViewById(R.id.et_pic_code);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // The positive handler is only installed when a listener is set, because a
                // successful check calls that listener.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Blank or whitespace-only input shows a hint toast and sends nothing.
                            // Otherwise the trimmed text is checked, so " ab12 " is sent as
                            // "ab12".
                            if (StringUtils.isEmpty(editText.getText().toString().trim())) {
                                Toast.makeText(context, context.getResources().getString(R.string.wcs_pic_code), Toast.LENGTH_SHORT).show();
                            } else {
                                // The positive listener is not called here; it only runs from
                                // checkPicCode once the server accepts the code.
                                checkPicCode(context, cellphone, editText.getText().toString().trim(),dialog);
                            }
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Unlike the positive button, the negative button calls its listener
                            // directly with no server check.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            if (message != null) {
                ((TextView) layout.findViewById(R.id.custom_msg)).setText(message);
            }
            ((TextView) layout.findViewById(R.id.textView_changeCode)).setOnClickListener(new View.OnClickListener() {
                // Each tap requests a new picture for the same phone number, and the shown picture
                // changes when the new bytes arrive.
                public void onClick(View v) {
                    loadPicCode(cellphone);
                }
            });
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Sends the phone number and the code as cellphone and picCode parameters. The dialog is
         * not dismissed here; the positive listener receives it and decides.
         */
        private void checkPicCode(Context context, String phone, String code,CustomPicDialog dialog) {
            Map<String, Object> params = new HashMap<>();
            params.put("cellphone", phone);
            params.put("picCode", code);
            UserService.getInstance().checkPicVerifyCode(params).subscribe(new WcsSubscriber(context) {
                @Override
                public void success(JsonObject jsonObject) {
                    // The code is stored before the listener runs, so getPicCode already returns
                    // it inside the listener.
                    Builder.this.setPicCode(code);
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }

        private void loadPicCode(String phone) {
            Map<String, Object> params = new HashMap<>();
            params.put("cellphone", phone);
            // The request runs on the io scheduler and results are delivered on the main thread,
            // where the ImageView may be changed.
            UserService.getInstance().getPictureVerifyCode(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<byte[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(byte[] inputStream) {
                            // Logs the array object's default string form, not the byte contents.
                            Log.i("wcs", "inputStream= " + inputStream.toString());
                            // The whole array is decoded; decodeByteArray returns null for bytes
                            // it cannot decode, and that null is then set on the view.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(inputStream, 0, inputStream.length);
                            picImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
