/*
 * Shows the customer accounts linked to one cellphone number and returns the chosen account's type
 * to the caller. onCreateHandledException reads the cellphone and isQuickLogin extras, looks up
 * the list and button, and starts initData, which asks UserService.checkCellphone. Only when the
 * reply's count is above 1 is its customers array kept in jsonElements and shown through
 * ListDialogAdapter. A row tap, or the negative button, which acts as row 0, finishes with result
 * code 1 and the extras customerType and isQuickLogin. The click handlers read jsonElements, which
 * only the asynchronous reply fills.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.BorderTextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CellPhoneSelectActivity extends BaseWebViewActivity {

    private TextView negativeButton;
    private ListView listViewSort;

    public JsonArray jsonElements;
    public String cellphone;
    /**
     * Starts as "0", is replaced from the launching intent, and is echoed back unchanged in every
     * result.
     */
    public String isQuickLogin = "0";
    private ProgressDialog dialog;
    /**
     * Dismisses only a dialog that exists and is showing, so both the error path and onDestroy can
     * call it.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    private void initData() {

        Map<String, Object> params = new HashMap<>();
        params.put("cellphone",cellphone);
        // The request completes asynchronously, after onCreateHandledException has attached the
        // click listeners, and its reply comes back through success or onError below.
        UserService.getInstance().checkCellphone(params).subscribe(new WcsSubscriber(this) {

            @Override
            public void onError(Throwable error) {
                // The base subscriber's error handling runs first, and only then is the dialog
                // closed.
                super.onError(error);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject datas) {
                // With a count of 0 or 1 nothing is stored, the list stays empty and the negative
                // button does nothing; with a count of 3 the three customers fill the list.
                int count = JsonUtil.jsonElementToInteger(datas.get("count"));
                if(count>1){
                    jsonElements = JsonUtil.jsonElementToArray(datas.get("customers"));
                    listViewSort.setAdapter(new ListDialogAdapter(CellPhoneSelectActivity.this, jsonElements));
                }
            }
        });


    }



    /**
     * The negative button does not cancel: it returns the first customer, exactly as tapping row 0
     * would, and does nothing until initData has filled jsonElements.
     */
    private void selectFirstCustomer(View v) {
        if (jsonElements == null || jsonElements.size() == 0) {
            return;
        }


        JsonObject customerInfo = jsonElements.get(0).getAsJsonObject();
        Intent intent = new Intent();
        intent.putExtra("customerType", JsonUtil.jsonElementToString(customerInfo.get("type")));
        intent.putExtra("isQuickLogin",isQuickLogin);
        CellPhoneSelectActivity.this.setResult(1, intent);
        CellPhoneSelectActivity.this.finish();
    }
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_country_select);
        cellphone = getStringExtra("cellphone"," ");
        isQuickLogin = getStringExtra("isQuickLogin","0");

        negativeButton = (TextView) findViewById(R.id.negativeButton);
        listViewSort = (ListView) findViewById(R.id.listview_sort1);


        initData();

        negativeButton.setOnClickListener(v -> selectFirstCustomer(v));
        listViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jsonElements directly, since the adapter was built over that
                // same array.
                JsonObject customerInfo = jsonElements.get(position).getAsJsonObject();
                Intent intent = new Intent();
                intent.putExtra("customerType", JsonUtil.jsonElementToString(customerInfo.get("type")));
                intent.putExtra("isQuickLogin",isQuickLogin);
                CellPhoneSelectActivity.this.setResult(1, intent);
                CellPhoneSelectActivity.this.finish();
            }
        });
        // Touches outside the window do not finish the activity, so it ends through a row, the
        // negative button or back.
        this.setFinishOnTouchOutside(false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The dialog is dismissed before the reference is dropped, so a showing dialog is not left
        // attached to a destroyed window.
        closePrgDlg();
        this.dialog = null;
    }

    /**
     * @desc ListView适配器
     */
    public class ListDialogAdapter extends BaseAdapter {
        /**
         * Holds the same array as jsonElements; because getItemId returns the position, ids only
         * stay stable while that array is unchanged.
         */
        private JsonArray items;
        private LayoutInflater inflater;
        private Context context ;

        public ListDialogAdapter(Context ctx, JsonArray items) {
            this.items = items;
            this.inflater = LayoutInflater.from(ctx);
            this.context = ctx;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_dialog_cellphone_item, null);
                holder.nickNameView = (TextView) convertView.findViewById(R.id.textView_nickName);
                holder.typeView = (BorderTextView) convertView.findViewById(R.id.brdTxtV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JsonObject customerInfo = items.get(position).getAsJsonObject();
            String displayName = JsonUtil.jsonElementToString(customerInfo.get("nickname"));
            String typeDesc = JsonUtil.jsonElementToString(customerInfo.get("typeDesc"));
            String color = JsonUtil.jsonElementToString(customerInfo.get("color"));
            holder.nickNameView.setText(displayName);
            holder.typeView.setText(typeDesc);

            // Color.parseColor accepts forms such as "#RRGGBB", and a malformed value throws
            // IllegalArgumentException while this row is being bound.
            holder.typeView.setBorderTextColor(Color.parseColor(color));
            return convertView;
        }

        public class ViewHolder {
            public TextView nickNameView;
            public BorderTextView typeView;


        }
    }



}
