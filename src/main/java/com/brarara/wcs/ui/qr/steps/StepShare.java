/*
 * Builds a share step from the question's JSON definition, renders it in a ShareView and records
 * which channels the user shared to. initView parses the definition, copies the first entry of
 * contents into content before rendering, and reads forceTypes and minChannels. It also registers
 * this object on the default EventBus, so distory must be called to unregister it. When a
 * ShareEvent arrives on the main thread, the selected channels, the typed comment and a finished
 * flag from checkAnswer are merged into the JSON string held as the answer value.
 */
package com.brarara.wcs.ui.qr.steps;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.share.eventbus.ShareEvent;
import com.brarara.share.onekeyshare.ShareView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.dialog.CapturePhotoDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StepShare extends TaskStepBase {

	private Button shareButton;
	private ShareView shareView;
	/**
	 * Filled only by onEventMainThread, so it stays null until the first ShareEvent, and
	 * checkAnswer treats null as not answered.
	 */
	private Set<Integer> selectedChannels;
	/**
	 * Channel codes from forceTypes in the definition; checkAnswer passes at once when all of them
	 * are selected.
	 */
	private List<Integer> forceTypes;

	/**
	 * Read from minChannels; when some forced channel is missing, the selection count must be
	 * strictly greater than this.
	 */
	private int minShareCount;
	private int questionType;

	public StepShare(OldTaskWorkingActivity activity, JsonObject question,
			SuperTaskWorkingActivity.AQType action, JsonObject historyAnswer, int seqNumber, int taskType) {
		super(activity, question, R.layout.taskstep_share_template, action,
				historyAnswer, seqNumber, taskType);

	}

	@Override
	protected void initView() {
		shareView = (ShareView) stepView.findViewById(R.id.shareCommonView);
		// From here on share events reach onEventMainThread until distory unregisters this step.
		EventBus.getDefault().register(this);

		String definition = question.get("definition").getAsString();
		JsonObject shareJsonObject = new JsonParser().parse(definition)
				.getAsJsonObject();
        // The definition must hold a non-empty contents array; its first entry becomes content
        // before the view renders it.
        shareJsonObject.addProperty("content",shareJsonObject.getAsJsonArray("contents").get(0).getAsString());

        shareView.render(shareJsonObject);
		forceTypes = new ArrayList<Integer>();

		JsonArray forceTypeArray = shareJsonObject.get("forceTypes")
				.getAsJsonArray();
		for (int i = 0; i < forceTypeArray.size(); i++) {
			int type = forceTypeArray.get(i).getAsInt();
			forceTypes.add(type);
		}
		minShareCount = JsonUtil.jsonElementToInteger(shareJsonObject.get("minChannels"));

		questionType = question.get("type").getAsInt();
		shareButton = (Button) stepView.findViewById(R.id.shareBt);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareView.share();

			}
		});
		shareView
				.setTakePhotoImageViewClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new CapturePhotoDialog(activity)
                                .setCapturePhotoType(CapturePhotoDialog.CapturePhotoType.SHARE);

					}
				});

		this.activity.getListViews().add(stepView);

	}

	public boolean checkAnswer() {

		boolean result = true;

		// Only question type 48 is checked; any other type always passes. Example: forceTypes
		// [1,2] and minChannels 2; selection {1,3,4} lacks 2 but has 3 > 2 channels, so it passes,
		// while {1,3} fails.
		if (48 == questionType) {
			if (selectedChannels == null) {
				result = false;
			} else if (selectedChannels.containsAll(forceTypes)) {
				result = true;
			} else {
				if (selectedChannels.size() > minShareCount) {
                    //如果强制渠道不包含某一个， 则要满足 count > positve constent.
					result = true;
				} else {
					// 必须同时选择强制渠道
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	protected void loadSavedAnswer() {

		// The saved value must be a JSON object string; it is restored whole as the answer value,
		// and a non-empty image field is shown in the share view.
		JsonObject jsonObject = new JsonParser().parse(this.savedValue)
				.getAsJsonObject();

		setValue(jsonObject.toString());
		String image = JsonUtil.jsonElementToString(jsonObject.get("image"));

		if (StringUtils.isNotEmpty(image)) {
			shareView.loadImage(image);
		}
	}

	@Override
	protected void disableInput() {
		shareView.disableShareView();
	}

	public void onEventMainThread(ShareEvent shareEvent) {

		this.selectedChannels = shareEvent.getResult();
		// The set's toString text is stored as-is in the channel field.
		String channel = selectedChannels.toString();
		String content = shareView.getShareComments();

        // Recomputed on every event from the new selection, so finished can go from 1 back to 0.
        int finished = checkAnswer() ? 1 : 0;

        // getAnswer reparses the answer from the hidden text view; value, when present, is a JSON
        // object stored as a string, so its other fields are kept and only channel, content and
        // finished are overwritten.
        JsonElement valueJsonElement = this.getAnswer().get("value");
        JsonObject valueJsonObject = null;

        if (JsonUtil.isEmptyJsonElement(valueJsonElement)) {
            valueJsonObject = new JsonObject();
        } else {
            String value = valueJsonElement.getAsString();
            valueJsonObject = new JsonParser().parse(value).getAsJsonObject();
        }
        valueJsonObject.addProperty("channel", channel);
        valueJsonObject.addProperty("content", content);
        valueJsonObject.addProperty("finished", finished);
		setValue(valueJsonObject.toString());

	}

	public void loadImage(String image) {
		shareView.loadImage(image);
	}

    @Override
    public void distory() {
        // Without this the default EventBus keeps a reference to the step and keeps calling
        // onEventMainThread.
        EventBus.getDefault().unregister(this);
    }
}
