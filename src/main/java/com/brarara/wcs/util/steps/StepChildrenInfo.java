/*
 * Collects a list of children, each with a birthday and a gender, as one JSON array answer. The
 * add button opens a single shared DatePickerFragment. Each date picked there inflates a row whose
 * hidden childViewData text holds that child's JSON, and the row's gender radios and delete icon
 * edit or drop it. After any change, refreshValue rebuilds the array from the rows still in the
 * list. It writes the array as a string into the answer object's value property and mirrors that
 * object into the selectedValue view. The clear button empties the list, stores an empty array and
 * moves on to the next page.
 */
package com.brarara.wcs.util.steps;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import java.util.Calendar;
import java.util.Date;

public class StepChildrenInfo extends TaskStepBase {
    private Button addButton;
    private Button clearButton;

    public StepChildrenInfo(AnswerQuestionActivity activity, JsonObject question, int stepMode,
                            JsonObject historyAnswer, int sequence, int jobid) {
        super(activity, question, R.layout.taskstep_children_template, stepMode, historyAnswer, sequence, jobid);
    }

    @Override
    protected void initStep() {
        // One fragment instance serves every add click, so its references and dateSet flag persist
        // across dialogs. All three setters must run before it is shown, because refreshValue
        // dereferences owner, stepView and answerObject.
        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setSelectObj(getAnswer());
        datePickerFragment.setTaskstep_children_template(stepView);
        datePickerFragment.setStepChildrenInfo(this);

        // Captured by the clear listener; the fragment looks these same ids up again through the
        // activity, not through stepView.
        final LinearLayout childList = (LinearLayout) stepView.findViewById(R.id.childrenMainPage).findViewById(R.id.childInfoListLayout);

        addButton = (Button) stepView.findViewById(R.id.selectedOneBtn);
        clearButton = (Button) stepView.findViewById(R.id.selectedTwoBtn);
        TextView stepType = (TextView) stepView.findViewById(R.id.stepType);
        // The clear button's label is the second entry of taskDetailAnswers, so the question needs
        // at least two entries or get(1) throws.
        JsonArray jsonArray = question.get("taskDetailAnswers").getAsJsonArray();
        stepType.setText(String.valueOf(14));
        addButton.setText("添加");
        clearButton.setText(jsonArray.get(1).getAsString());
        activity.getListViews().add(stepView);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the backgrounds marks the pressed button with the red selector and the
                // other with green; the clear handler does the reverse.
                addButton.setBackgroundResource(R.drawable.red_button_selector);
                clearButton.setBackgroundResource(R.drawable.green_button_selector);

                datePickerFragment.show(activity.getSupportFragmentManager(), "");
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 更新childList和value
                childList.removeAllViews();
                // An empty JsonArray serializes to [], so a cleared step stores an empty list
                // rather than no value. Unlike adding, clearing then advances to the next page at
                // once.
                setValue(new JsonArray().toString());

                clearButton.setBackgroundResource(R.drawable.red_button_selector);
                addButton.setBackgroundResource(R.drawable.green_button_selector);
                gotoNextPage();
            }
        });
    }

    @Override
    protected void restoreHistoryAnswer() {
        // Only the stored value comes back; no child rows are rebuilt from historyValue, so the
        // list shows no rows.
        setValue(historyValue);
    }

    @Override
    protected void bindStepEvents() {
        // Disables both buttons, so after this no child can be added or cleared.
        addButton.setEnabled(false);
        clearButton.setEnabled(false);
    }

    /**
     * Static, so it holds no implicit reference to the step; the step, its view and the answer
     * object reach it only through the setters.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * save StepChildrenInfo，获得question UI保持一致
         */
        private StepChildrenInfo owner;
        private View stepView;
        private JsonObject answerObject;

        // 避免重复点击选择日期出现bug
        private boolean dateSet = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Reset for each dialog the fragment creates, so each showing adds at most one row.
            // Without the reset, the flag set by the first date would block every later add.
            dateSet = false;

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Do something with the date chosen by the user
            if (!dateSet) {
                dateSet = true;

                // DatePicker months are zero-based, so monthOfYear 0 with dayOfMonth 5 yields a
                // string ending in -1-5, with no zero padding.
                int realMonth = monthOfYear + 1;
                final String date = year + "-" + realMonth + "-" + dayOfMonth;
                // Inflated with a null parent, so the row joins the list only through the addView
                // call below.
                View childview = getActivity().getLayoutInflater().inflate(R.layout.child_info_row, null);
                // Tags the row with its creation time in milliseconds.
                childview.setTag(new Date().getTime());
                final LinearLayout childList = (LinearLayout) getActivity().findViewById(R.id.childrenMainPage).findViewById(R.id.childInfoListLayout);
                TextView birthdaySelectedTextView = (TextView) childview.findViewById(R.id.birthdaySelected);
                RadioButton boyRadio = (RadioButton) childview.findViewById(R.id.button_boy);
                RadioButton girlRadio = (RadioButton) childview.findViewById(R.id.button_girl);
                final TextView childViewData = (TextView) childview.findViewById(R.id.childViewData);
                ImageView deleteChildRowImageView = (ImageView) childview.findViewById(R.id.deleteChildRow);

                // The icon's grandparent is taken to be the row that was added to childList, so
                // this relies on the icon sitting exactly two levels deep in child_info_row.
                deleteChildRowImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先移除，再重新组织单元格value
                        childList.removeView((View) v.getParent().getParent());
                        refreshValue();
                    }
                });

                birthdaySelectedTextView.setText(date);
                childList.addView(childview);
                // Each row owns one JsonObject, captured by its radio listeners. Gender starts as
                // 男 and is overwritten in place, and the serialized copy in childViewData is what
                // refreshValue reads back.
                final JsonObject childObj = new JsonObject();
                childObj.addProperty("gender", "男");
                childObj.addProperty("birthday", date);
                childViewData.setText(childObj.toString());

                boyRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childObj.addProperty("gender", "男");
                        childViewData.setText(childObj.toString());
                        refreshValue();
                    }
                });
                girlRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childObj.addProperty("gender", "女");
                        childViewData.setText(childObj.toString());
                        refreshValue();
                    }
                });

                // Recomputes the answer so the new row counts at once.
                refreshValue();
            }

        }

        /**
         * @Title: refreshValue
         * @Description: 刷新value值
         * @return void 返回类型
         */
        private void refreshValue() {
            // Rebuilds from the views rather than from cached objects, so removed or edited rows
            // are reflected; with no rows, the value becomes [].
            LinearLayout childList = (LinearLayout) owner.activity.findViewById(R.id.childrenMainPage).findViewById(R.id.childInfoListLayout);
            TextView selectedValue = (TextView) stepView.findViewById(R.id.selectedValue);

            JsonArray valueArray = new JsonArray();
            for (int i = 0; i < childList.getChildCount(); i++) {
                TextView childViewDataEach = ((TextView) (childList.getChildAt(i).findViewById(R.id.childViewData)));

                // Each row's hidden text must be a JSON object, as written by onDateSet and the
                // radio listeners, or getAsJsonObject throws.
                JsonObject jsonObject = new JsonParser().parse(childViewDataEach.getText().toString())
                        .getAsJsonObject();

                valueArray.add(jsonObject);
            }

            // 初始化其答案
            answerObject.addProperty("value", valueArray.toString());
            // value holds the array as a JSON string, not as a nested array; one boy row gives a
            // string like [{"gender":"男","birthday":"…"}]. The whole answer object is then shown
            // in selectedValue.
            selectedValue.setText(answerObject.toString());
        }

        public JsonObject getSelectObj() {
            return answerObject;
        }

        public void setSelectObj(JsonObject selectObj) {
            this.answerObject = selectObj;
        }

        public void setStepChildrenInfo(StepChildrenInfo stepChildrenInfo) {
            this.owner = stepChildrenInfo;
        }

        public View getTaskstep_children_template() {
            return stepView;
        }

        public void setTaskstep_children_template(View taskstep_children_template) {
            this.stepView = taskstep_children_template;
        }

    }
}
