/*
 * Shows a dialog-style list of banks fetched through AdminService; the user picks one and confirms
 * to return its code and name. loadBankInfo runs the request on the io scheduler and fills the
 * ListView from the response's "banks" array on the main thread. The adapter records which row is
 * checked in checkedMap. When it binds the checked row, it copies that bank's name and code into
 * the activity's fields. Confirm returns those fields with result code 1 once a code is present;
 * cancel just finishes.
 */
package com.brarara.wcs.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.FileService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class DialogBankActivity extends Activity {
    private TextView positiveButton;
    private TextView negativeButton;
    private ListView listView;
    public FileService fileService = FileService.getInstance();
    public JsonArray allBanks;
    private ProgressDialog progressDialog;
    public String bankCode;
    public String bankName;

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void loadBankInfo() {
        // subscribeOn puts the request on the io scheduler, and observeOn delivers success on the
        // main thread, where setting the list adapter is allowed.
        AdminService.getInstance().getBankInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(DialogBankActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        Logger.json(data + "");
                        // The adapter holds this array directly, and row positions index into it.
                        JsonArray jsonArray = JsonUtil.jsonElementToArray(data.get("banks"));
                        listView.setAdapter(new ListDialogAdapter(DialogBankActivity.this, jsonArray));
                    }
                });
    }


    public class ListDialogAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private JsonArray bankArray;
        /**
         * Keys are row positions as strings, and values say whether that row's radio is checked. A
         * click clears every stored key before setting its own, so at most one value is true.
         */
        private HashMap<String, Boolean> checkedMap = new HashMap<>();


        @Override
        public int getCount() {
            return bankArray.size();
        }

        @Override
        public Object getItem(int position) {
            return bankArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView nameText;
            public RelativeLayout selectLayout;
            public RadioButton radioButton;
        }

        public ListDialogAdapter(Context context,JsonArray banks) {
            super();
            this.bankArray = banks;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder is created only for a new row view; recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_dialogbank_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.textView_name_dialog);
                holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.layout_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);
            holder.radioButton = radioButton;
            // The listener is replaced on every bind because a recycled view may now show a
            // different position i.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (String key : checkedMap.keySet()) {
                        checkedMap.put(key, false);
                    }
                    // Clicking a RadioButton leaves it checked, so this stores true. For example,
                    // with rows 0 to 4 bound, tapping row 3 sets keys 0 to 4 to false and then "3"
                    // to true, and the redraw shows only row 3 checked.
                    checkedMap.put(String.valueOf(i), radioButton.isChecked());

                    notifyDataSetChanged();
                }
            });

            boolean res = false;
            // A missing entry counts as unchecked and is stored as false, so a later click clears
            // it along with the others.
            if (checkedMap.get(String.valueOf(i)) == null
                    || !checkedMap.get(String.valueOf(i))) {
                res = false;
                checkedMap.put(String.valueOf(i), false);
            } else {
                res = true;
            }


            holder.radioButton.setChecked(res);
            // The activity's bankName and bankCode change only when the checked row is bound,
            // which the notifyDataSetChanged after a click triggers for visible rows.
            if(res){
                JsonObject bank = bankArray.get(i).getAsJsonObject();
                Logger.json(bank+"");
                bankName = JsonUtil.jsonElementToString(bank.get("bankName"));
                bankCode = JsonUtil.jsonElementToString(bank.get("bankCode"));
            }

            // This local shadows the activity's bankName field and is used only for the row's
            // label.
            String bankName = JsonUtil.jsonElementToString(bankArray.get(i).getAsJsonObject().get("bankName"));
            holder.nameText.setText(bankName);

            return convertView;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        listView = (ListView) findViewById(R.id.listview_sort1);
        loadBankInfo();


        negativeButton.setOnClickListener(v -> onNegativeClick(v));

        positiveButton.setOnClickListener(v -> onPositiveClick(v));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        progressDialog = null;
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED.
     */
    private void onNegativeClick(View view) {
        finish();
    }

    private void onPositiveClick(View view) {
        // isNotEmpty is false for null and for "", so confirm does nothing until a row has been
        // checked and bound.
        if (StringUtils.isNotEmpty(bankCode)) {
            Intent result = new Intent();
            result.putExtra("bankCode",bankCode);
            result.putExtra("bankName",bankName);

            // The result code is 1 rather than RESULT_OK (-1), so the caller has to test for 1.
            setResult(1,result);
            finish();
        }
    }


}
