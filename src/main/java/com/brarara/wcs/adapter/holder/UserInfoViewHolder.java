/*
 * Binds one profile item (name, value, seq, allowUpdate) into a title/value row inside
 * MyInfoActivity and lets the user edit it. onSetValues fills the texts or an input hint and tags
 * the row with its PositionInfo. The click handler from onSetListeners first checks allowUpdate.
 * It then picks an editor by whether the item's name contains a localized label: a choice list for
 * sex, income, children or education, a date picker for the birthday, or InputInfoActivity for the
 * email. A changed choice or date is written into the value view and posted on the default
 * EventBus as an InputInfoEvent that carries the item's seq with either an option index or a date
 * string.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.InputInfoEvent;
import com.brarara.wcs.ui.account.InputInfoActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_userinfo_item)
public class UserInfoViewHolder extends ItemViewHolder<JsonObject> {
  @ViewId(R.id.tv_title)
  public  TextView titleView;
  @ViewId(R.id.tv_value)
  public  TextView valueView;
  @ViewId(R.id.layout_item)
  public  View     itemLayout;
  @ViewId(R.id.layout_infoSubscribe)
  public  View     subscribeLayout;
  private ListAdapter adapter;
  /**
   * Refreshed on every bind: true only when the item's allowUpdate is 1, false for any other
   * value.
   */
  private boolean      allowUpdate = true;
  /**
   * Entries are appended by addProfile and the whole array is sent by saveProfiles; nothing in
   * this class removes entries, so they build up for the life of the holder.
   */
  private JsonArray profiles = new JsonArray();
  /**
   * Set by a cast in the constructor, which throws ClassCastException if the holder's context is
   * not a MyInfoActivity.
   */
  private MyInfoActivity activity;

  public UserInfoViewHolder(View itemView) {
    super(itemView);
    this.activity = (MyInfoActivity) getContext();
  }

  /**
   * Static wrapper that lets the anonymous dialog listeners post through this holder; a value of
   * -1 selects the date-string form of the event.
   */
  public static void postInfo(UserInfoViewHolder holder, int seq, int value, String valueDate, String message) {
    holder.postInputEvent(seq, value, valueDate, message);
  }

  /**
   * -1 is the marker for "no option index". A birthday pick such as (seq, -1, "1990-03-07",
   * "1990-03-07") posts InputInfoEvent(seq, "1990-03-07", message). A choice such as (seq, 1, "",
   * label) posts InputInfoEvent(seq, 1, label), and valueDate is ignored.
   */
  private void postInputEvent(int seq, int value, String valueDate, String message) {
    if (value != -1) {
      EventBus.getDefault().post(new InputInfoEvent(seq, value, message));
    } else {
      EventBus.getDefault().post(new InputInfoEvent(seq, valueDate, message));
    }
  }

  /**
   * The request map holds one key, "profiles", whose value is an object that again holds
   * "profiles": the accumulated array. So an array [{"value":2,"seq":5}] goes out as
   * {"profiles":{"profiles":[{"value":2,"seq":5}]}}.
   */
  private void saveProfiles() {
    Map reqParams = new HashMap<>();
    JsonObject profilesObj = new JsonObject();
    profilesObj.add("profiles", profiles);
    reqParams.put("profiles", profilesObj);
    // The call runs on the io scheduler and the response is handled on the main thread; the empty
    // doOnError adds no handling of its own.
    UserService.getInstance().updateMyProfilesV2_2(reqParams)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .doOnError(e -> {
      })
      .subscribe(new WcsSubscriber(getContext()) {
        @Override
        public void success(JsonObject response) {
          // The response's "status" is read as an int: 0 shows the success toast for 2000 ms, and
          // any other value shows the failure toast.
          if (response.get("status").getAsInt() == 0) {
            SuperToast.create(UserInfoViewHolder.this.getContext(), UserInfoViewHolder.this.getContext().getResources().getString(R.string.msg_save_success), 2000).show();
          } else {
            SuperToast.create(UserInfoViewHolder.this.getContext(), UserInfoViewHolder.this.getContext().getResources().getString(R.string.msg_save_fail), 2000).show();
          }
        }
      });
  }

  //把资料项加入profiles：index为-1时保存字符串值，否则保存选项下标
  private void addProfile(int index, String inputValue){
    // Each call appends a new entry rather than replacing one with the same seq, e.g.
    // addProfile(2, null) with seq 5 bound adds {"value":2,"seq":5}.
    JsonObject profileObj = new JsonObject();
    if(index != -1) {
      profileObj.addProperty("value", index);
    }else{
      profileObj.addProperty("value", inputValue);
    }
    // seq comes from the currently bound item, so this must run after onSetValues has bound the
    // row the value belongs to.
    JsonObject personProfileItem = getItem();
    profileObj.addProperty("seq",JsonUtil.jsonElementToInteger(personProfileItem.get("seq")));
    profiles.add(profileObj);
  }

  @Override
  public void onSetListeners() {
    super.onSetListeners();
    // Installed once, but it reads getItem() at click time, so it always acts on whichever item is
    // bound when the tap happens.
    this.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      PositionInfo p = (PositionInfo) itemLayout.getTag();
      JsonObject item = getItem();
      String itemName = JsonUtil.jsonElementToString(item.get("name"));
      final int seq = JsonUtil.jsonElementToInteger(item.get("seq"));
      // Only an allowUpdate of exactly 0 blocks editing, with a toast; every other value lets the
      // click continue.
      if (JsonUtil.jsonElementToInteger(item.get("allowUpdate")) == 0) {
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_user), Toast.LENGTH_SHORT).show();
        return;
      }
      // The editor is chosen by substring match of the item name against localized labels, tested
      // in order: sex, birthday, email, income, children, education. The first match wins, and a
      // name matching none of them makes the tap do nothing.
      if (itemName.contains(getContext().getResources().getString(R.string.msg_user_sex))) {
        final String[] sexs = new String[]{
          getContext().getResources().getString(R.string.msg_user_man),
          getContext().getResources().getString(R.string.msg_user_woman)};
        AlertDialog.Builder sexBuilder = new AlertDialog.Builder(getContext());
        sexBuilder.setItems(sexs, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the index of the tapped option and is also the posted value, e.g. tapping
            // the second label posts value 1 with that label as the message. Picking the option
            // already shown only closes the dialog and posts no event.
            switch (which) {
              case 0:
                if (valueView.getText().toString().trim().equals(sexs[0])) {
                  valueView.setText(sexs[0]);
                  dialog.dismiss();
                } else {
                  valueView.setText(sexs[0]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 0, "", sexs[0]);
                }
                break;
              case 1:
                if (valueView.getText().toString().trim().equals(sexs[1])) {
                  valueView.setText(sexs[1]);
                  dialog.dismiss();
                } else {
                  valueView.setText(sexs[1]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 1, "", sexs[1]);
                }
                break;
              default:
                break;
            }
          }
        });
        sexBuilder.show();
      } else if (itemName.contains(getContext().getResources().getString(R.string.msg_user_bir))) {
        // The picker starts at today's date unless the value view already holds a date that
        // DateUtil.dateFormat can parse.
        Calendar date = Calendar.getInstance();
        SimpleDateFormat dateFormat = DateUtil.dateFormat;
        //if birthday is not empty then set birth day to calendar
        try {
          if (valueView.getText().toString().trim().length() > 0) {
            // On a ParseException the stack trace is printed and the calendar keeps today's date,
            // so the picker still opens.
            date.setTime(dateFormat.parse(valueView.getText().toString()));
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
        DatePickerDialog dpd = new DatePickerDialog(getContext(),
          new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int
              dayOfMonth) {
              String previousValueDate = valueView.getText().toString().trim();
              // DatePickerDialog months are zero-based, hence the +1: picking year 1990,
              // monthOfYear 2, day 7 gives month "3" and day "7".
              String month = monthOfYear + 1 + "";
              String day = dayOfMonth + "";
              // Month and day are padded to two digits, so the example above becomes "1990-03-07".
              String valueDate = year + "-" +
                (month.length() < 2 ? ("0" + month) : month) + "-" +
                (day.length() < 2 ? ("0" + day) : day);
              valueView.setText(valueDate);
              // The text is updated first, but no event is posted when the chosen date equals the
              // one shown before.
              if (previousValueDate.equals(valueDate)) return;
              // -1 routes postInputEvent to the date-string event, and the date doubles as the
              // message.
              postInfo(UserInfoViewHolder.this, seq, -1, valueDate, valueDate);
            }
          }
          , date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dpd.show();
      } else if (itemName.contains(getContext().getResources().getString(R.string.msg_user_mail))) {
        Params param = new Params();
        // "info" carries the localized email label for the input screen.
        param.put("info", getContext().getResources().getString(R.string.msg_user_mail));
        param.put("seq", seq);
        // Email is typed in InputInfoActivity, opened with this item's seq and request code INPUT_EMAIL. No
        // event is posted from here.
        ActivityUtility.switchTo(getContext(), InputInfoActivity.class, param, MyInfoActivity.INPUT_EMAIL);
      } else if (itemName.contains(getContext().getResources().getString(R.string.wage_income))) {
        // Thirteen income labels; the position of a label in this array is the value posted for
        // it, 0 through 12.
        final String[] incomes = new String[]{
          getContext().getResources().getString(R.string.msg_user_income1),
          getContext().getResources().getString(R.string.msg_user_income2),
          getContext().getResources().getString(R.string.msg_user_income3),
          getContext().getResources().getString(R.string.msg_user_income4),
          getContext().getResources().getString(R.string.msg_user_income5),
          getContext().getResources().getString(R.string.msg_user_income6),
          getContext().getResources().getString(R.string.msg_user_income7),
          getContext().getResources().getString(R.string.msg_user_income8),
          getContext().getResources().getString(R.string.msg_user_income9),
          getContext().getResources().getString(R.string.msg_user_income10),
          getContext().getResources().getString(R.string.msg_user_income11),
          getContext().getResources().getString(R.string.msg_user_income12),
          getContext().getResources().getString(R.string.msg_user_income13)};
        AlertDialog.Builder incomeBuilder = new AlertDialog.Builder(getContext());
        incomeBuilder.setItems(incomes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Every case follows the same pattern with its own index, and here an unchanged choice
            // only dismisses without resetting the text. A new option needs both a new label above
            // and a new case, or the default branch ignores the tap.
            switch (which) {
              case 0:
                if (valueView.getText().toString().trim().equals(incomes[0])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[0]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 0, "", incomes[0]);
                }
                break;
              case 1:
                if (valueView.getText().toString().trim().equals(incomes[1])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[1]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 1, "", incomes[1]);
                }
                break;
              case 2:
                if (valueView.getText().toString().trim().equals(incomes[2])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[2]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 2, "", incomes[2]);
                }
                break;
              case 3:
                if (valueView.getText().toString().trim().equals(incomes[3])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[3]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 3, "", incomes[3]);
                }
                break;
              case 4:
                if (valueView.getText().toString().trim().equals(incomes[4])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[4]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 4, "", incomes[4]);
                }
                break;
              case 5:
                if (valueView.getText().toString().trim().equals(incomes[5])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[5]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 5, "", incomes[5]);
                }
                break;
              case 6:
                if (valueView.getText().toString().trim().equals(incomes[6])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[6]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 6, "", incomes[6]);
                }
                break;
              case 7:
                if (valueView.getText().toString().trim().equals(incomes[7])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[7]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 7, "", incomes[7]);
                }
                break;
              case 8:
                if (valueView.getText().toString().trim().equals(incomes[8])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[8]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 8, "", incomes[8]);
                }
                break;
              case 9:
                if (valueView.getText().toString().trim().equals(incomes[9])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[9]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 9, "", incomes[9]);
                }
                break;
              case 10:
                if (valueView.getText().toString().trim().equals(incomes[10])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[10]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 10, "", incomes[10]);
                }
                break;
              case 11:
                if (valueView.getText().toString().trim().equals(incomes[11])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[11]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 11, "", incomes[11]);
                }
                break;
              case 12:
                if (valueView.getText().toString().trim().equals(incomes[12])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(incomes[12]);
                  dialog.dismiss();
                  postInfo(UserInfoViewHolder.this, seq, 12, "", incomes[12]);
                }
                break;
              default:
                break;
            }
          }
        });
        incomeBuilder.show();
      } else if (itemName.contains(getContext().getResources().getString(R.string.msg_user_baby))) {
        // Two options, posted as 0 and 1. In this branch and the education branch, the event is
        // posted before the dialog is dismissed.
        final String[] hasBabys = new String[]{
          getContext().getResources().getString(R.string.msg_user_nobaby),
          getContext().getResources().getString(R.string.msg_user_yesbaby)};
        AlertDialog.Builder babyBuilder = new AlertDialog.Builder(getContext());
        babyBuilder.setItems(hasBabys, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Same rule as the other lists: an unchanged selection only closes the dialog.
            switch (which) {
              case 0:
                if (valueView.getText().toString().trim().equals(hasBabys[0])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(hasBabys[0]);
                  postInfo(UserInfoViewHolder.this, seq, 0, "", hasBabys[0]);
                  dialog.dismiss();
                }
                break;
              case 1:
                if (valueView.getText().toString().trim().equals(hasBabys[1])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(hasBabys[1]);
                  postInfo(UserInfoViewHolder.this, seq, 1, "", hasBabys[1]);
                  dialog.dismiss();
                }
                break;
              default:
                break;
            }
          }
        });
        babyBuilder.show();
      } else if (itemName.contains(getContext().getResources().getString(R.string.education))) {
        // Seven education labels; the index posted for a label is its position here, 0 through 6.
        final String[] educationLevels = new String[]{
          getContext().getResources().getString(R.string.msg_user_edu1),
          getContext().getResources().getString(R.string.msg_user_edu2),
          getContext().getResources().getString(R.string.msg_user_edu3),
          getContext().getResources().getString(R.string.msg_user_edu4),
          getContext().getResources().getString(R.string.msg_user_edu5),
          getContext().getResources().getString(R.string.msg_user_edu6),
          getContext().getResources().getString(R.string.msg_user_edu7)};
        AlertDialog.Builder educationBuilder = new AlertDialog.Builder(getContext());
        educationBuilder.setItems(educationLevels, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Each case writes its label, posts its index with the label as the message and closes
            // the dialog; reselecting the label already shown only closes it.
            switch (which) {
              case 0:
                if (valueView.getText().toString().trim().equals(educationLevels[0])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[0]);
                  postInfo(UserInfoViewHolder.this, seq, 0, "", educationLevels[0]);
                  dialog.dismiss();
                }
                break;
              case 1:
                if (valueView.getText().toString().trim().equals(educationLevels[1])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[1]);
                  postInfo(UserInfoViewHolder.this, seq, 1, "", educationLevels[1]);
                  dialog.dismiss();
                }
                break;
              case 2:
                if (valueView.getText().toString().trim().equals(educationLevels[2])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[2]);
                  postInfo(UserInfoViewHolder.this, seq, 2, "", educationLevels[2]);
                  dialog.dismiss();
                }
                break;
              case 3:
                if (valueView.getText().toString().trim().equals(educationLevels[3])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[3]);
                  postInfo(UserInfoViewHolder.this, seq, 3, "", educationLevels[3]);
                  dialog.dismiss();
                }
                break;
              case 4:
                if (valueView.getText().toString().trim().equals(educationLevels[4])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[4]);
                  postInfo(UserInfoViewHolder.this, seq, 4, "", educationLevels[4]);
                  dialog.dismiss();
                }
                break;
              case 5:
                if (valueView.getText().toString().trim().equals(educationLevels[5])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[5]);
                  postInfo(UserInfoViewHolder.this, seq, 5, "", educationLevels[5]);
                  dialog.dismiss();
                }
                break;
              case 6:
                if (valueView.getText().toString().trim().equals(educationLevels[6])) {
                  dialog.dismiss();
                } else {
                  valueView.setText(educationLevels[6]);
                  postInfo(UserInfoViewHolder.this, seq, 6, "", educationLevels[6]);
                  dialog.dismiss();
                }

                break;

              default:
                break;
            }
          }
        });
        educationBuilder.show();
      }
      }
    });
  }

  @Override
  public void onSetValues(JsonObject item, PositionInfo positionInfo) {
    // The PositionInfo is stored as the row's tag so the click handler can fetch it from the view.
    this.itemLayout.setTag(positionInfo);

    String name = JsonUtil.jsonElementToString(item.get("name"));
    String value = JsonUtil.jsonElementToString(item.get("value"));
    // The subscription block shows only on the row at position 3. The explicit GONE resets it, so
    // a view bound earlier at position 3 does not keep it visible.
    if (positionInfo.getPosition() == 3) {
      this.subscribeLayout.setVisibility(View.VISIBLE);
    } else {
      this.subscribeLayout.setVisibility(View.GONE);
    }

    // The field is recomputed on every bind, so it always follows the current item.
    allowUpdate = JsonUtil.jsonElementToInteger(item.get("allowUpdate")) == 1;
    // An empty value clears the text so the hint shows: the input prompt string followed by the
    // item's name. The email branch and the general branch build the same hint.
    if (value.length() < 1) {
      valueView.setText("");
      if (name.contains(getContext().getResources().getString(R.string.msg_user_mail))) {
        valueView.setHint(getContext().getResources().getString(R.string.inputYourmsg)
          + JsonUtil.jsonElementToString(item.get("name")));
      } else {
        valueView.setHint(getContext().getResources().getString(R.string.inputYourmsg)
          + JsonUtil.jsonElementToString(item.get("name")));
      }
    }
    // Text is only set when non-empty, so an empty name leaves whatever the view already showed.
    // An empty value was cleared above so the hint shows.
    if (!StringUtils.isEmpty(name))
      titleView.setText(name);
    if (!StringUtils.isEmpty(value))
      valueView.setText(value);
  }
}
