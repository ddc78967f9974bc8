/*
 * Builds a share step from the question JSON: initStep chooses the share channels by detail type,
 * fills the comment box and wires the share, photo and delete-image clicks. When ShareCommonView
 * reports a finished share, the listener merges the channels, comment text and a finished flag
 * from checkAnswer into the stored answer-value JSON, so keys such as image are kept. The share
 * button passes the image path read back from that value, and removeSelectedImage strips it again.
 * bindStepEvents disables the icons, the photo view and the button.
 */
package com.brarara.wcs.util.steps;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.ShareCommonView;
import com.brarara.wcs.customize.ShareCommonView.ShareFinishListener;
import com.brarara.wcs.customize.ShareCommonView.ShareModel;
import com.brarara.wcs.customize.dialog.CapturePhotoDialog;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StepShare extends TaskStepBase {	

	private ShareCommonView shareView;
	/**
	 * Stays null until the finish listener runs; checkAnswer treats null as not passing.
	 */
	private Set<Integer> sharedChannels;
	/**
	 * Filled from the definition for type 48; holds the one fixed channel for types 35, 36, 37 and
	 * 42; stays empty for 38.
	 */
	private List<Integer> forceTypes;
	private int detailType;
	private Button shareButton;
	/**
	 * Read only for type 48, as the count that must be exceeded when not every forced channel was
	 * shared.
	 */
	private int minChannels;
	
	public StepShare(AnswerQuestionActivity activity, JsonObject question, int aqType, JsonObject userAnswerHistory, int stepSequence, int totalStep){
		super(activity, question, R.layout.taskstep_share_common_template, aqType, userAnswerHistory, stepSequence, totalStep);
	}
	
	@Override
	protected void initStep() {
		shareView = (ShareCommonView) stepView.findViewById(R.id.shareCommonView);
		List<ShareModel> shareModels = new ArrayList<ShareModel>();
		forceTypes = new ArrayList<Integer>();
		
		detailType = question.get("taskDetailType").getAsInt();
		String taskDetailAnswers = "";
		boolean isImgSet = false;
		// Type 48 reads everything from a JSON string in taskDetailDefinition, and every key read
		// below must be present or the Gson calls throw.
		if(48 == detailType){
			String taskDetailDefinitionStr = question.get("taskDetailDefinition").getAsString();
			JsonObject taskDetailDefinition = new JsonParser().parse(taskDetailDefinitionStr).getAsJsonObject();
			
			JsonArray shareTypeArray = taskDetailDefinition.get("shareTypes").getAsJsonArray();
			JsonArray forceTypeArray = taskDetailDefinition.get("forceTypes").getAsJsonArray();
			JsonArray mediaTypeArray = taskDetailDefinition.get("mediaTypes").getAsJsonArray();
			minChannels = taskDetailDefinition.get("minChannels").getAsInt();
			String title = taskDetailDefinition.get("title").getAsString();
			String image = taskDetailDefinition.get("image").getAsString();
			String url = taskDetailDefinition.get("url").getAsString();
			shareView.showShareImageOnTakePhotoImageView(image);
			isImgSet = true;
			// shareTypes and mediaTypes are paired by index, so mediaTypes needs at least as many
			// entries as shareTypes; each model gets the same title, url and image.
			for (int i = 0; i < shareTypeArray.size(); i++) {
				int shareType = shareTypeArray.get(i).getAsInt();
				int medioType = mediaTypeArray.get(i).getAsInt();
				ShareModel shareModel = new ShareModel();
				shareModel.shareType = shareType;
				shareModel.sdkType = medioType;
				shareModel.title = title;
				shareModel.titleUrl = url;
				shareModel.imageUrl = image;
				shareModels.add(shareModel);
			}
			for (int i = 0; i < forceTypeArray.size(); i++) {
				int type = forceTypeArray.get(i).getAsInt();
				forceTypes.add(type);
			}
			
			JsonArray contents = taskDetailDefinition.get("contents").getAsJsonArray();
			Random randomGenerator = new Random();
			// One contents string is picked at random as the default comment, e.g. with 3 entries
			// nextInt(3) gives 0, 1 or 2; an empty contents array makes nextInt throw.
			taskDetailAnswers = contents.get(randomGenerator.nextInt(contents.size())).getAsString();
		} else if (38 == detailType) {
			// Paired by index with platforms: shareModeThree with QZone, shareModeFour with
			// SinaWeibo, shareModeFive with Renren, shareModeTwo with WechatMoments. All start
			// selected and none is forced.
			int[] types = new int[] {LabaConstants.shareModeThree, LabaConstants.shareModeFour, LabaConstants.shareModeFive, LabaConstants.shareModeTwo, };
			String[] platforms = new String[] {QZone.NAME, SinaWeibo.NAME, Renren.NAME, WechatMoments.NAME};
			for (int i = 0; i < types.length; i++) {
				int shareType = types[i];
				String platform = platforms[i];
				ShareModel shareModel = new ShareModel(shareType, platform);
				shareModel.selected = 1;				
				shareModels.add(shareModel);
			}
		} else if (37 == detailType) {
			// Types 37, 36, 42 and 35 each offer one preselected channel, which is also the forced
			// one.
			ShareModel shareModel = new ShareModel(LabaConstants.shareModeThree, QZone.NAME);
			shareModel.selected = 1;
			shareModels.add(shareModel);
			forceTypes.add(LabaConstants.shareModeThree);
		} else if (36 == detailType) {
			ShareModel shareModel = new ShareModel(LabaConstants.shareModeFour, SinaWeibo.NAME);
			shareModel.selected = 1;
			shareModels.add(shareModel);
			forceTypes.add(LabaConstants.shareModeFour);
		} else if (42 == detailType) {
			ShareModel shareModel = new ShareModel(LabaConstants.shareModeFive, Renren.NAME);
			shareModel.selected = 1;
			shareModels.add(shareModel);
			forceTypes.add(LabaConstants.shareModeFive);
		} else if (35 == detailType) {
			ShareModel shareModel = new ShareModel(LabaConstants.shareModeTwo, WechatMoments.NAME);
			shareModel.selected = 1;
			shareModels.add(shareModel);
			forceTypes.add(LabaConstants.shareModeTwo);
		}
		
		// Every type but 48 falls back to the question's own taskDetailAnswers text, as does 48
		// when the picked string is empty.
		if (StringUtils.isEmpty(taskDetailAnswers)) {
			taskDetailAnswers = question.get("taskDetailAnswers").getAsString();	
		}
		
		shareView.displayShareIcon(shareModels, forceTypes);
		EditText commentEditText = shareView.getCommentEditText();
		commentEditText.setText(taskDetailAnswers); 
		final ImageView takePhotoImageView = shareView.getTakePhotoImageView();
		
		shareButton = (Button) stepView.findViewById(R.id.shareBt);		
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareView.isValid()) {
					// Null when no answer value is stored yet.
					String imagePath = createWebViewClient();
					// Types 38 and 48 share to all selected channels at once; the others share
					// only the single model built above.
					if (38 == detailType || 48 == detailType) {
						shareView.batchShare(imagePath);
					} else {
						ShareModel shareModel = shareModels.get(0);
						shareView.shareAndResetCounter(shareModel, imagePath);
					}
				}
			}
		});
		
		// Type 48 already showed its definition image, so only other types get the placeholder.
		if(!isImgSet){
			takePhotoImageView.setImageResource(R.drawable.share_photo_placeholder);
		}
			
		takePhotoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CapturePhotoDialog(activity).setCapturePhotoType(CapturePhotoDialog.CapturePhotoType.SHARE);
			}
		});
		
		shareView.getDeleteImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectedImage();
			}
		});
		
		activity.getListViews().add(stepView);
		
		shareView.setShareFinishListener(new ShareFinishListener() {
			@Override
			public void finish(Set<Integer> shareChannels) {
				// Stored first so that checkAnswer, called next, can judge these channels.
				sharedChannels = shareChannels;
				String channel = shareChannels.toString();
				String content = shareView.getCommentEditText().getText().toString();
				int finished = 0;
				if(  checkAnswer() ){
					finished = 1;
				}
				
				// The existing value is parsed and extended rather than replaced. channel holds
				// the set in Set.toString form, e.g. [1, 2].
				JsonElement valueJsonElement = getAnswer().get("value");
				JsonObject valueJsonObject;
				if( StringUtil.isEmptyJsonElement(valueJsonElement) ){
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
		});
	}
	
	/**
	 * Returns the image entry of the stored value JSON through AndroidUtil.jsonElementToString, or
	 * null when no value is stored.
	 */
	private String createWebViewClient() {
		JsonElement valueJsonElement = getAnswer().get("value");
		String imagePath;
		if( StringUtil.isEmptyJsonElement(valueJsonElement) ){
			imagePath = null;
		} else {
			String value = valueJsonElement.getAsString();
			JsonObject valueJsonObject = new JsonParser().parse(value).getAsJsonObject();
			JsonElement image = valueJsonObject.get("image");
			imagePath = AndroidUtil.jsonElementToString(image);
		}
		return imagePath;
	}
	
	/**
	 * Removes only the image key and stores the rest; does nothing when no value is stored.
	 */
	private void removeImageFromAnswer(){
		JsonElement valueJsonElement = getAnswer().get("value");
		if( !StringUtil.isEmptyJsonElement(valueJsonElement) ){
			String value = valueJsonElement.getAsString();
			JsonObject valueJsonObject = new JsonParser().parse(value).getAsJsonObject();
			valueJsonObject.remove("image");
			setValue(valueJsonObject.toString());
		}
	}
	
	/**
	 * Clears the picked image in three places: the activity's selection, keyed by the photo view's
	 * tag and skipped when the tag is empty; the answer value; and the view, which is reset and
	 * hides its delete button.
	 */
	public void removeSelectedImage(){
		String key = shareView.getTakePhotoImageViewTag();
		if(StringUtils.isNotEmpty(key)){
			activity.removeSelectedImage(key);
		}
		
		removeImageFromAnswer();
		
		shareView.resetTakePhotoImageView();
		shareView.hideDeleteImage();
	}

	/**
	 * Only type 48 can fail. It fails before any share finished, passes when every forced type was
	 * shared, and otherwise needs more channels than minChannels; e.g. with minChannels 2, two
	 * non-forced channels give false and three give true.
	 */
	public boolean checkAnswer() {
		boolean result = true;
		if (48 == detailType) {
			if (sharedChannels == null) {
				result = false;
			} else {
				if (sharedChannels.containsAll(forceTypes)) {
					result = true;
				} else if (sharedChannels.size() > minChannels) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	protected void restoreHistoryAnswer() {
		// historyValue must be JSON object text. It is stored back unchanged, and a non-empty
		// image path is shown on this step's share image view.
		JsonObject jsonObject = new JsonParser().parse(historyValue).getAsJsonObject();
		setValue(jsonObject.toString());
		
		String image = AndroidUtil.jsonElementToString(jsonObject.get("image"));
		if(StringUtils.isNotEmpty(image)){
			activity.showPhotoOnShareImageView(null, image, stepSequence);
		}
	}

	@Override
	protected void bindStepEvents() {
		shareView.disableShareIcon();
		shareView.disableTakePhotoImageView();
		shareButton.setEnabled(false);
	}
	

}
