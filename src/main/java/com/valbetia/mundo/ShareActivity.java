/*
 * Share screen driven by a JSON string in the "shareParams" intent extra. onCreate shows its title
 * and subTitle, hands the whole object to ShareView to render, and sets the window title from
 * shareTypes. The share button calls ShareView.share. Tapping the photo area offers camera or
 * gallery; the chosen image's URI is kept in imageUri, and onActivityResult turns it into a file
 * path for ShareView.loadImage. Back and home both close the screen with a left-to-right
 * animation.
 */
package com.valbetia.mundo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.core.LabaActivity;
import com.brarara.common.JsonUtil;
import com.valbetia.mundo.share.ShareSDKUtil;
import com.valbetia.mundo.share.ShareView;
import com.brarara.share.util.FileHelper;

/**
 * 分享界面
 */
public class ShareActivity extends LabaActivity implements View.OnClickListener {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	
	private static final String TAG = "ShareActivity";
	private TextView mainTitleView;
	private TextView subTitleView;
	private ShareView shareView;
	private Button shareButton;
	/**
	 * Set when the camera starts, by a MediaStore insert, or from the gallery result; read in
	 * onActivityResult.
	 */
	private  Uri imageUri;//The Uri to store the big bitmap
	private View.OnClickListener  takePhotoClickListener = view -> onTakePhotoClick(
			view);

    /**
     * Called when the activity is first created.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		/* 初始化组建 */
		mainTitleView = (TextView) findViewById(R.id.mainTitleTextView);
		subTitleView = (TextView) findViewById(R.id.subTitleTextView);
		shareView = (ShareView) findViewById(R.id.shareCommonView);
		shareView.setTakePhotoImageViewClickListener(takePhotoClickListener);
		shareButton = (Button) findViewById(R.id.shareBt);
		
		String params = getIntent().getStringExtra("shareParams");
		// getAsJsonObject throws IllegalStateException if the extra is not a JSON object.
		JsonObject shareJsonObject = new JsonParser().parse(params).
				getAsJsonObject();
		
		String title = JsonUtil.jsonElementToString(shareJsonObject.get("title"));
		
		String subtitle = JsonUtil.jsonElementToString(shareJsonObject.get("subTitle"));
		
		mainTitleView.setText(title);
		subTitleView.setText(subtitle);
		
		shareView.render(shareJsonObject);
		shareButton.setOnClickListener(this);
		
		
		JsonArray shareTypeArray = JsonUtil.jsonElementToArray(shareJsonObject.get("shareTypes"));
		// Example: shareTypes [n] gives "分享到" plus the platform name for n; an empty list or two
		// or more types gives the generic title.
		if (shareTypeArray.size() != 1) {
			setTitle("分享到社交平台");
		} else {
			int shareType = JsonUtil.jsonElementToInteger(shareTypeArray.get(0));
			setTitle("分享到"
					+ ShareSDKUtil.getPlatformZhName(shareType));
		}
	}
	
	/**
	 * 关闭界面，从左到右
	 */
	private void closeActivity() {
		finish();
		// Must follow finish so the closing transition uses these animations.
		overridePendingTransition(R.anim.anim_show_left_to_right,
				R.anim.anim_hide_left_to_right);
	}
	
	@Override
	public void onClick(View arg0) {
		// The share button is the only view registered with this listener, so the argument is
		// ignored.
		shareView.share();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeActivity();
			break;
		}
		// Returns true for every item, consuming ones not handled here as well.
		return true;
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	final void onTakePhotoClick(View v) {
		showPhotoSourceDialog();

	}

	private void showPhotoSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择照片");
		// Item index 0 is the camera and 1 the album, matching the checks in capturePhoto.
		builder.setItems(new CharSequence[] { "相机拍摄", "手机相册" },
				(dialog, item) -> onPhotoSourceSelected(dialog, item));
		builder.create().show();
	}

	final void onPhotoSourceSelected(DialogInterface dialog, int item) {
		capturePhoto(item);
	}

	public void capturePhoto(int item) {
		Intent intent = null;
		int requestCode = -1;
		if (item == 0) {
			// The camera path needs mounted external storage because the photo goes into an
			// external MediaStore entry.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				showToast("SD卡不可用，相机功能暂时无法使用");
				return;
			} else {
				intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				/* 指定存储图片的路径，利用imageUri 
				 * 这样返回时可以直接通过这个路径来获取原图 */
				String fileName = "wcs_photo.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				// Each capture inserts a new MediaStore row and overwrites imageUri.
				imageUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Request code 0 means camera and 1 means gallery; onActivityResult branches on
				// these.
				requestCode = 0;
			}
		} else if (item == 1) {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			requestCode = 1;
		}
		// Any other item leaves intent null, so nothing is started.
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The camera result is read through the stored imageUri, not through data.
				if (imageUri != null) {
					shareView.loadImage(
							FileHelper.getRealPath(imageUri.toString(), this));
				}
			} else if (requestCode == 1) {
				if (data != null) {
					// The gallery returns the picked image's URI in data, which replaces imageUri.
					imageUri = data.getData();
					if (imageUri!=null) {
						shareView.loadImage(
								FileHelper.getRealPath(imageUri.toString(), this));
					}
				}
			}
		}
	}


}
