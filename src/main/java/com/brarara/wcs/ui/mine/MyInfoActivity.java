/*
 * Shows the signed-in user's profile fields in a list and sends edited values back to the server.
 * On create it binds views, sets up the dialog, the adapter and the EventBus registration, then
 * loads the profiles into datalist. Edits arrive as InputInfoEvent objects and are kept in
 * listJsonUserSelect, one per seq. Leaving with any pending edit asks whether to save, and the
 * save ends by closing the activity whatever its outcome. Email edits come back through
 * onActivityResult, which rewrites the shown values.
 */
package com.brarara.wcs.ui.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.UserInfoViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.InputInfoEvent;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class MyInfoActivity extends BaseWebViewActivity {

	/**
	 * Compared with the result code, not the request code, in onActivityResult.
	 */
	public static final int INPUT_EMAIL = 12;
	public static final int INPUT_NOTHING=1119;
	private ProgressDialog progressDlg;

	private EasyAdapter<JsonObject> infoAdapter;
	@BindView(R.id.lv_userInfo)
	public ListView lvUserInfo;
	@BindView(R.id.layoutFrm)
	public FrameLayout layoutFrm;

	/*user post json to services*/
	private JsonArray jsonArraUserSelectOption = new JsonArray();
	/**
	 * Pending edits, each holding seq, value and comment. Its size decides whether leaving the
	 * screen prompts to save.
	 */
	private List<JsonObject> listJsonUserSelect=new ArrayList<JsonObject>();
	/**
	 * Rows shown by the adapter, which shares this list by reference.
	 */
	private ArrayList<JsonObject> datalist;

    private void executeGetUserData() {
        showProgressView(layoutFrm);
        // The list is cleared before the request so a reload does not duplicate rows; the list
        // view becomes visible only on success.
        datalist.clear();
        UserService.getInstance().getMyProfilesV2_2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {})
                .subscribe(new WcsSubscriber(this){
                    @Override
                    public void success(JsonObject object) {
                        // Each element of the profiles array becomes one row.
                        JsonArray array = object.getAsJsonArray("profiles");
                        final int size = array.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject data = array.get(i).getAsJsonObject();
                            datalist.add(data);
                        }
                        infoAdapter.notifyDataSetChanged();
                        lvUserInfo.setVisibility(View.VISIBLE);
                        hideProgressView(layoutFrm);
                    }
                });
    }

    private void executeSaveOptionValueToServer() {
        // The dialog is shown with the saving message unless it is already showing.
        if (!progressDlg.isShowing()) {
            progressDlg.setMessage(getResources().getString(R.string.userinfo_save_msg));
            progressDlg.show();
        }

        for (int i = 0; i < listJsonUserSelect.size(); i++) {
            JsonObject userSelectJson = listJsonUserSelect.get(i);
            // comment is removed before sending, and this also changes the stored pending object;
            // onActivityResult uses comment as the displayed value.
            userSelectJson.remove("comment");
            jsonArraUserSelectOption.add(userSelectJson);
        }

        Map<String, Object> parametersMap = new HashMap<>();
        JsonObject object = new JsonObject();
        object.add("profiles", jsonArraUserSelectOption);
        // The array is wrapped twice, so the request carries profiles -> {profiles: [...]}.
        parametersMap.put("profiles", object);

        UserService.getInstance().updateMyProfilesV2_2(parametersMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onSaveFailed(throwable))
                .subscribe(new WcsSubscriber(this){

                    @Override
                    public void success(JsonObject object) {
                        // Status 0 counts as saved and any other value shows the failure toast;
                        // either way the dialog closes and the activity finishes.
                        if (object.get("status").getAsInt() == 0) {
                            SuperToast.create(MyInfoActivity.this, getResources()
                                    .getString(R.string.msg_save_success), 2000).show();
                        } else {
                            SuperToast
                                    .create(MyInfoActivity.this, getResources()
                                            .getString(R.string.msg_save_fail), 2000).show();
                        }
                        if (progressDlg != null && progressDlg.isShowing()) {
                            progressDlg.dismiss();
                            progressDlg = null;
                        }
                        finish();
                    }
                });
    }

	private void setListener() {

	}

	private void initDatas() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setMessage(getResources().getString(
				R.string.userinfo_save));
		// Registers before any input screen can post InputInfoEvent; onDestroy unregisters.
		EventBus.getDefault().register(this);
		datalist = new ArrayList<JsonObject>();
        infoAdapter = new EasyAdapter<JsonObject>(MyInfoActivity.this, UserInfoViewHolder.class, datalist);
		lvUserInfo.setAdapter(infoAdapter);
	}

	/**
	 * Error path that mirrors a failed response: it shows the toast, closes the dialog and
	 * finishes. The throws clause fits the consumer that doOnError takes.
	 */
	private void onSaveFailed(Throwable throwable) throws Exception {
		SuperToast.create(MyInfoActivity.this, getResources().getString(R.string.msg_save_fail), 2000).show();
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
		}
		finish();
	}

	private void onSaveConfirmed(DialogInterface dialog, int which) {
		executeSaveOptionValueToServer();

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: OK saves and finishes once the
	 * response arrives, and Cancel drops the edits and finishes.
	 */
	private void promptIsSaveUserProfile() {
		AlertDialog.Builder alert = new AlertDialog.Builder(MyInfoActivity.this);
		alert.setTitle(getResources().getString(R.string.msg_apply_hint));
		alert.setMessage(getResources().getString(R.string.userinfo_issave))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok),
						(dialog, which)->onSaveConfirmed(dialog, which))
				.setNegativeButton(getResources().getString(R.string.menu_cancle),
						(dialog, which)-> onSaveDeclined(dialog, which));
		alert.create().show();
	}

	private void onSaveDeclined(DialogInterface dialog, int which) {
		dialog.cancel();
		finish();
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// The email row is the one whose name contains the localized mail label, and it receives
		// the returned input_value.
		if (arg1 == INPUT_EMAIL) {
			String strValue = arg2.getStringExtra("input_value");
			for (int i = 0; i < datalist.size(); i++) {
				if (datalist.get(i).get("name").getAsString()
						.contains(getResources().getString(R.string.msg_user_mail))) {
					datalist.get(i).addProperty("value", strValue);
				}
				Log.i("tester  ", datalist.get(i).toString());
			}
			// Each pending edit's comment is then written as the shown value of the row with the
			// same seq, stopping at the first match.
			for (int j = 0; j < listJsonUserSelect.size(); j++) {
				int seq = listJsonUserSelect.get(j).get("seq").getAsInt();
				String value = listJsonUserSelect.get(j).get("value").getAsString();
				String comment = listJsonUserSelect.get(j).get("comment").getAsString();
				for (int s = 0; s < datalist.size(); s++) {
					int sepSeq = datalist.get(s).get("seq").getAsInt();
					if (seq == sepSeq) {
						datalist.get(s).addProperty("value", comment);
						break;
					}
				}
			}
			infoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// With no pending edits the activity leaves normally; otherwise it asks to save first.
		if (listJsonUserSelect.size() < 1) {
			super.onBackPressed();
			return;
		} else {
			promptIsSaveUserProfile();
		}
	}

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myinfo);
		ButterKnife.bind(this);
		initDatas();
		setListener();
        executeGetUserData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Turns an edit event into a pending entry. An intValue of -1 means the string value is used,
	 * so intValue 3 stores 3, while -1 with text "a" stores "a". Entries with the same seq are
	 * removed before adding, so the latest edit for a field is the one kept.
	 */
	public void onEventMainThread(InputInfoEvent event) {
		JsonObject mapJson = new JsonObject();
		mapJson.addProperty("seq", event.getSeq());
		if (event.getIntValue() != -1) {
			mapJson.addProperty("value", event.getIntValue());
		} else {
			mapJson.addProperty("value", event.getStrValue());
		}
		mapJson.addProperty("comment", event.getStrComment());
		for (int i = 0; i < listJsonUserSelect.size(); i++) {
			if (mapJson.get("seq").getAsInt() == listJsonUserSelect.get(i).get("seq").getAsInt()) {
				listJsonUserSelect.remove(i);
			}
		}
		listJsonUserSelect.add(mapJson);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home button follows the same rule as the back key and always reports the
			// item as handled.
			case android.R.id.home:
				if (listJsonUserSelect.size() < 1) {
					super.onBackPressed();
					return true;
				} else {
					promptIsSaveUserProfile();
					return true;
				}

			default:
				break;
		}
		return false;
	}
}
