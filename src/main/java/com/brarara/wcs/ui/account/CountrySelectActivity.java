/*
 * Lists the countries fetched from AdminService and returns the chosen one's icon URL and code.
 * onCreate looks up the button and list, starts loadCountries and attaches the listeners. When the
 * reply arrives, its countries array is stored and wrapped in ListDialogAdapter, which shows each
 * name with a flag image loaded by Glide. A row tap finishes with result code 1 and the extras
 * imageUrl and countryCode, while the negative button finishes with code -2 and no intent.
 */
package com.brarara.wcs.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AdminService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;

import de.greenrobot.event.EventBus;

public class CountrySelectActivity extends Activity {

    private TextView negativeButton;
    private ListView listView;
    public JsonArray countries;
    /**
     * Static accessor for the private list, used by the anonymous subscriber in loadCountries.
     */
    public static ListView getListView(CountrySelectActivity activity){
        return activity.listView;
    }

    private ProgressDialog dialog;
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    private void loadCountries() {
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this){

            @Override
            public void success(JsonObject datas) {
                // Replaced on every reply, and the row click handler reads this field, so a tap
                // resolves against the array the list currently shows.
                countries = JsonUtil.jsonElementToArray(datas.get("countries"));
                getListView(CountrySelectActivity.this).setAdapter(new ListDialogAdapter(CountrySelectActivity.this, countries));
            }
        });
    }



    private void cancelSelection(View v) {
        // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a caller must test for -2
        // explicitly to detect a cancel; the intent is null, so no extras come back.
        CountrySelectActivity.this.setResult(-2, null);
        CountrySelectActivity.this.finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        negativeButton = (TextView) findViewById(R.id.negativeButton);
        listView = (ListView) findViewById(R.id.listview_sort1);

        loadCountries();

        negativeButton.setOnClickListener(v -> cancelSelection(v));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Return the chosen country's icon and code to the caller
                JsonObject countryInfo = countries.get(position).getAsJsonObject();
                Intent intent = new Intent();
                intent.putExtra("imageUrl", JsonUtil.jsonElementToString(countryInfo.get("icon")));
                intent.putExtra("countryCode", JsonUtil.jsonElementToString(countryInfo.get("code")));
                CountrySelectActivity.this.setResult(1, intent);
                CountrySelectActivity.this.finish();
            }
        });
        // Touches outside the window do not finish the activity, leaving a row, the negative
        // button or back as the exits.
        this.setFinishOnTouchOutside(false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The dialog is dismissed before the reference is dropped, so no showing dialog outlives
        // the activity.
        closePrgDlg();
        this.dialog = null;
    }
    /**
     * @desc ListView适配器
     */
    public class ListDialogAdapter extends BaseAdapter {
        /**
         * The same array as countries; getItemId returns the position, which matches the index the
         * click handler uses.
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
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent ignores layout attributes on the item's root
                // element.
                convertView = inflater.inflate(R.layout.listview_dialog_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.textView_country);
                holder.flagView = (ImageView) convertView.findViewById(R.id.imageView_country);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JsonObject countryInfo = items.get(position).getAsJsonObject();
            String displayName = JsonUtil.jsonElementToString(countryInfo.get("displayName"));
            String icon = JsonUtil.jsonElementToString(countryInfo.get("icon"));

            holder.nameView.setText(displayName);
            // Glide.with(context) ties the load to this activity's lifecycle, and into on a
            // recycled flagView replaces that view's earlier pending load.
            Glide.with(context).load(icon).into(holder.flagView);

            return convertView;
        }

        public class ViewHolder {
            public TextView nameView;
            public ImageView flagView;


        }
    }



}
