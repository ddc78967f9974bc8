/*
 * Lets the user pick photos, mp4 videos or audio files from a grid and returns the chosen paths as
 * the "urls" extra of a RESULT_OK intent. onCreate asks for storage permissions, then init reads
 * the launching intent, fills imageUrls from a folder listing or from MediaStore via searchImage,
 * and binds it to the grid through ImageAdapter. Each grid cell is an ImageJsonHolder that reads
 * and writes the shared selectedImageMap (grid position to selection number) and refreshes the
 * preview and OK buttons. getCheckedItems returns paths sorted by that number. Results from the
 * preview screen (1001) and the album list (1003) rebuild the selection or the whole list.
 */
package net.sourceforge.ralsario.gallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.ralsario.OfflineUtil;
import net.sourceforge.ralsario.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that storage permission denials can show a retry
 * dialog or send the user to system settings.
 */
public class SelectPhotoActivity extends LabaActivity
        implements EasyPermissions.PermissionCallbacks {

    // 图片
    public static final int MEDIA_TYPE_PHOTO = 0;
    // 视频
    public static final int MEDIA_TYPE_VIDEO = 1;
    // 图片、视频
    public static final int MEDIA_TYPE_PHOTO_AND_VIDEO = 2;
    // 音频
    public static final int MEDIA_TYPE_AUDIO = 3;
    // 图片、音频
    public static final int MEDIA_TYPE_PHOTO_AND_AUDIO = 4;
    // 视频、音频
    public static final int MEDIA_TYPE_VIDEO_AND_AUDIO = 5;
    // 图片、视频、音频
    public static final int MEDIA_TYPE_ALL = 6;

    // 是否显示相册封面图：0为不显示
    private int showAlbumImageFlag;

    // 选中图片位置 -> 选中序号
    private HashMap<Integer, Integer> selectedImageMap;
    // 是否按顺序为选中的图片编号
    private boolean isOrder;
    // 最大选中图片张数：-1为不限制
    private int maxNum;
    // 当前选择的文件夹
    private String folderName;
    // 当前选择的文件夹路径
    private String absFolderPath;
    // 当前选择的视频文件夹路径
    private String absVideoFolderPath;
    // 当前选择的音频文件夹路径
    private String absAudioFolderPath;
    // 模糊度阈值，模糊度低于此值的图片不可选择
    private double blurThreshold;

    /**
     * Path to recorded blur degree, holding only images whose degree is below blurThreshold;
     * populateFrom shows these as forbidden instead of selectable.
     */
    private HashMap<String, Double> blurImageImageMap;
    /**
     * Filled from the saved blur-info JSON in step with blurImageThresholdList, so index j of both
     * lists describes the same image.
     */
    private ArrayList<String> blurImagePathList;
    private ArrayList<Double> blurImageThresholdList;

    /**
     * Passed to MediaService to find the per-assignment "isSaveBlurPhoto.json" file that holds
     * blur degrees.
     */
    private String assignmentId;

    /**
     * Tag values stored on each cell's iconImageView; onItemClicked reads the tag to decide
     * between forbid, deselect and select.
     */
    private static final int CHECK_FORBID = 2;
    private static final int CHECK_ON = 1;
    private static final int CHECK_OFF = 0;

    /**
     * Paths shown in the grid, where an index equals the grid position used as a key in
     * selectedImageMap. The adapter gets this same list, so clearing and refilling it and then
     * calling notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> imageUrls;

    /**
     * Stays null until initGridView runs; requirePermissions uses that null to tell the first call
     * from a later one.
     */
    private ImageAdapter imageAdapter;
    // 占位图片：压缩加载图片的目标尺寸
    private ImageSize targetSize;
    // 显示照片的选项，例如图片缓存
    private DisplayImageOptions options;

    // 待回收的序号
    private List<Integer> deletedImagePositions;
    // 所选目录中的图片张数限制；如果为-1则不设限制
    private int limit;

    /*************************view定义******************************************/
    // 预览按钮
    private Button btnPreview;
    // 确认按钮
    private Button btnOk;
    /**
     * Custom action-bar title view inflated in settingActionBar; it shows folderName.
     */
    private TextView titleTextView;
    // 是否从保存路径选择，默认为false
    private boolean selectFromSavePath;
    /**
     * Switches the non-gallery search to mp4 and MediaStore video, and is passed on to the preview
     * and album-list screens.
     */
    private boolean isVideo;
    // 标记是否为图库
    private boolean imageGallery;
    //mediaType  ,图库请求类型
    private int mediaType;
    /**
     * Bottom bar that holds the preview and OK buttons; processDockerView shows or hides it.
     */
    private View docker;

    /**
     * 处理预览按钮点击事件
     *
     * @param view
     */
    private void openPreviewActivity(View view) {
        // The checked paths go out as both "urls" and "pre_images", so the preview pages only
        // through the current selection and starts at its first item. The reply comes back to
        // onActivityResult as request 1001.
        ArrayList<String> checkedVideos = imageAdapter.getCheckedItems();

        Intent intent = new Intent(SelectPhotoActivity.this, PreviewImageActivity.class);
        intent.putExtra("urls", checkedVideos);
        ArrayList<String> images = checkedVideos;
        intent.putExtra("pre_images", images);
        intent.putExtra("position_images", 0);
        intent.putExtra("maxNum", maxNum);
        // 判断是否是处于视频选择模式
        intent.putExtra("isVideo", isVideo);

        SelectPhotoActivity.this.startActivityForResult(intent, 1001);
    }

    /**
     * Used whenever the selection is empty; it also resets the OK label to its plain text, without
     * a count.
     */
    private void disablePreviewAndOkBtn() {
        btnPreview.setEnabled(false);
        btnOk.setEnabled(false);
        btnOk.setText(R.string.button_confirm_preview);
    }

    /**
     * 处理确定按钮点击事件
     *
     * @param button
     */
    private void finishWithCheckedItems(View button) {
        // The list is already ordered by selection number, so the caller gets paths in the order
        // the user numbered them.
        ArrayList<String> checkedImages = imageAdapter.getCheckedItems();
        setResultAndFinish(checkedImages);
    }

    private void enablePreviewAndOkBtn(int size) {
        btnPreview.setEnabled(true);
        btnOk.setEnabled(true);

        // Phrase fills the {count} placeholder of the string resource, so 3 selected items put 3
        // into the OK label.
        CharSequence okText = Phrase.from(SelectPhotoActivity.this, R.string.button_ok_with_photo_count)
                .put("count", size)
                .format();
        btnOk.setText(okText);
    }


    @SuppressLint("UseSparseArrays")
    private void getExtraData() {
        // Defaults: maxNum and limit -1 mean no cap. blurThreshold is read as an int and widened
        // to double, so with the default 0 only recorded degrees below 0 count as blurry.
        Intent intent = getIntent();
        isOrder = intent.getBooleanExtra("isOrder", false);
        maxNum = intent.getIntExtra("maxNum", -1);
        absFolderPath = intent.getStringExtra("selectedPhotoFolderPath");
        absVideoFolderPath = intent.getStringExtra("selectedVideoFolderPath");
        absAudioFolderPath = intent.getStringExtra("selectedAudioFolderPath");
        blurThreshold = intent.getIntExtra("photoBlurThreshold", 0);
        assignmentId = intent.getStringExtra("assignmentId");
        folderName = intent.getStringExtra("selectedPhotoFolder");
        limit = intent.getIntExtra("selectedPhotoLimit", -1);
        selectFromSavePath = intent.getBooleanExtra("selectFromSavePath", false);
        isVideo = intent.getBooleanExtra("isVideo", false);
        showAlbumImageFlag = intent.getIntExtra("showAlbumImageFlag", 0);

        imageGallery = intent.getBooleanExtra("imageGallery", false);
        mediaType = intent.getIntExtra("mediaType", 0);

        // An empty or missing folder name falls back to the recent-photos label.
        if (StringUtils.isEmpty(folderName)) {
            folderName = ResourceReader.readString(this, R.string.my_recnet_photo);
        }
        titleTextView.setText(folderName);
        // Fresh maps on every call, so no selection or blur marks carry over from a previous
        // setup.
        selectedImageMap = new HashMap<Integer, Integer>();
        blurImageImageMap = new HashMap<>();
        // 如果是顺序照片，则需要创建回收序号集合
        if (isOrder) {
            // This list exists only in ordered mode; every other use of deletedImagePositions sits
            // behind an isOrder check.
            deletedImagePositions = new ArrayList<Integer>();
        }
    }

    /**
     * Returns the 1-based number for a newly selected item. In ordered mode the smallest freed
     * number is reused first; for example, with 1, 2 and 3 selected and 2 deselected, the next
     * pick gets 2 and the one after it gets size 3 + 1 = 4. Otherwise the number is the count of
     * selected items plus one.
     */
    private int getSelectedImageNo() {
        int number;
        // 如果是顺序拍照，新选取照片标号：剔除的照片存储编号 >> 初始编号
        if (isOrder) {
            // 如果有剔除的编号，直接使用并删除此编号
            if (!deletedImagePositions.isEmpty()) {
                // deselectItem keeps this list sorted, so index 0 is always the smallest freed
                // number.
                number = deletedImagePositions.get(0);
                deletedImagePositions.remove(0);
                return number;
            }
            number = selectedImageMap.size();
        } else {
            // 如果是非顺序照片拍照，新选取照片编号：初始编号递增
            number = selectedImageMap.size();
        }
        return number + 1;
    }


    @SuppressLint("NewApi")
    private int getWidth() {
        // Three square columns with four gaps (two outer, two inner). If space comes out as 6 px
        // on a 1080 px wide screen, each column is (1080 - 24) / 3 = 352 px.
        int space = DensityUtils.dipTopx(SelectPhotoActivity.this, 2);
        int imageWidth = 0;
        // Display.getSize exists from API 13; older systems fall back to
        // DisplayMetrics.widthPixels.
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            imageWidth = size.x;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            imageWidth = dm.widthPixels;
        }

        return (imageWidth - (space * 4)) / 3;

    }

    /**
     * 跳转到相册文件夹
     */
    private void gotoAlbumList() {
        // 从保存路径选择时直接返回
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            // When opened on a save folder there is no album list to return to, so back just
            // closes without setting a result here.
            finish();
        } else {
            // The album list replies as request 1003. A pick there reloads this grid, and a cancel
            // there finishes this screen with RESULT_CANCELED.
            Intent intent = new Intent(SelectPhotoActivity.this, AlbumListActivity.class);
            intent.putExtra("maxNum", maxNum);
            intent.putExtra("isVideo", isVideo);
            startActivityForResult(intent, 1003);
        }
    }

    private void retryPermissionRequest(DialogInterface dialog, int which) {
        // Positive button of the rationale dialog: it dismisses the dialog and asks again.
        dialog.dismiss();
        requirePermissions();
    }


    /**
     * 初始化
     */
    private void init() {
        //初始化全局变量
        initGlobalVar();

        //初始化其它成员
        initView();

        // 获取界面传入的数据
        getExtraData();

        // Runs after getExtraData because it reads selectFromSavePath and absFolderPath.
        // initGlobalVar must come before searchImage, which appends to imageUrls, and initView
        // before disablePreviewAndOkBtn, which uses the buttons.
        settingActionBar();

        // 根据数据决定底部布局显示
        processDockerView();

        // 搜索相册所有图片和视频
        searchImage();

        //初始化GridView
        initGridView();

        // 初始化时，确定按钮和预览按钮不可用
        disablePreviewAndOkBtn();

    }

    /**
     * 将变量全局化
     */
    private void initGlobalVar() {
        // Created once here; later reloads clear and refill this same list, because the adapter
        // holds its reference.
        imageUrls = new ArrayList<String>();

        //占位图片大小
        targetSize = new ImageSize(200, 200);

        //显示占位图片等选项
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.share_photo_placeholder)
                .showImageOnFail(R.drawable.share_photo_placeholder)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }


    private void initGridView() {
        // The adapter shares imageUrls itself, not a copy.
        imageAdapter = new ImageAdapter(SelectPhotoActivity.this, imageUrls);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);
        // Holders size their images to the same getWidth value, so the cells come out square.
        gridView.setColumnWidth(getWidth());
    }


    private void initView() {
        // Binds the bottom bar and its buttons; both click handlers read the selection only when
        // tapped.
        docker = findViewById(R.id.docker);
        // 预览和确认按钮操作栏
        btnPreview = (Button) findViewById(R.id.btn_preview);
        btnOk = (Button) findViewById(R.id.btn_ok);

        btnPreview.setOnClickListener(view -> openPreviewActivity(view));
        btnOk.setOnClickListener(button -> finishWithCheckedItems(button));
    }


    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, permissions);
        } else if (imageAdapter != null) {
            // On a later call the list is cleared first so the new search does not append
            // duplicates.
            imageUrls.clear();
            searchImage();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据数据决定底部布局显示
     */
    private void processDockerView() {
        // A single pick returns on tap and gallery mode only views items, so the bottom bar is
        // shown only for multi-pick selection.
        if (maxNum != 1 && !imageGallery) {
            docker.setVisibility(View.VISIBLE);
        } else {
            docker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the annotated requirePermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated requirePermissions already reloads the grid after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // While the system can still ask, a non-cancelable dialog offers exit or retry. Once a
        // permission is permanently denied, AppSettingsDialog points the user to the app's system
        // settings instead.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.msg_grant_permission)
                    .setNegativeButton(R.string.userinfo_exit, (dialog, i) -> dialog.dismiss())
                    .setPositiveButton(R.string.setting, (dialog, i) -> retryPermissionRequest(dialog, i))
                    .setCancelable(false)
                    .show();
        } else {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setRationale(R.string.msg_grant_permission)
                    .build()
                    .show();
        }
    }

    /**
     * Orders map keys by their values. It never returns 0, so two keys with equal values are both
     * kept in a TreeMap rather than merged; for example, {5→2, 0→1} iterates as 0, 5.
     */
    public class ValueComparator implements Comparator<Integer> {
        public Map<Integer, Integer> values;

        public ValueComparator(Map<Integer, Integer> passed) {
            values = passed;
        }

        @Override
        public int compare(Integer one, Integer two) {
            if (values.get(one) <= values.get(two)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * 操作列表中的图片
     */
    @SuppressLint("UseSparseArrays")
    public class ImageJsonHolder {
        // 选择框外层点击区域
        private View checkWrapper;
        // 保存ImageAdapter的实例，用于获取选中的图片
        private ImageAdapter adapter;
        // 图片控件
        private ImageView iconImageView;
        // 禁用模糊文字提示
        private TextView forbidTextView;
        // 选中文字图标
        private TextView checkOnTextView;
        // 未选中文字图标
        private TextView checkOffTextView;
        // 有序罩层选中文字
        private TextView orderMaskTextView;

        // 选中控件
        private TextView indexTextView;
        //视频标记
        private TextView videoTextView;
        private LinearLayout videoLayout;
        /**
         * Caches the cell's child views once per inflated view and fixes the image to a getWidth
         * square.
         */
        public ImageJsonHolder(View view, ImageAdapter adapter) {
            this.adapter = adapter;
            iconImageView = (ImageView) view.findViewById(R.id.icon_imageview);

            int width = getWidth();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
            iconImageView.setLayoutParams(params);

            forbidTextView = (TextView) view.findViewById(R.id.check_forbin_textview);
            checkOnTextView = (TextView) view.findViewById(R.id.check_on_textview);
            checkOffTextView = (TextView) view.findViewById(R.id.check_off_textview);
            orderMaskTextView = (TextView) view.findViewById(R.id.order_check_mask_textview);
            videoTextView = (TextView) view.findViewById(R.id.video_textview);
            videoLayout = (LinearLayout) view.findViewById(R.id.ll_video_textview);
            checkWrapper = view.findViewById(R.id.check_wrapper_framelayout);
        }

        /**
         * 更新checkBox选择状态
         *
         * @param currentCheckState 1，选中；0，未选中；3，模糊禁选
         * @param position
         */
        private void updateCheckState(int currentCheckState, int position) {
            // State 3 means forbidden but is stored as tag 2 (CHECK_FORBID), the value
            // onItemClicked checks. Selected and forbidden cells dim the image to alpha 150 of
            // 255, and any other state value leaves the views and tag untouched.
            if (currentCheckState == 1) {
                forbidTextView.setVisibility(View.GONE);
                checkOnTextView.setVisibility(View.VISIBLE);
                checkOffTextView.setVisibility(View.GONE);
                setIconAlpha(150);
                iconImageView.setTag(1);
            } else if (currentCheckState == 0) {
                forbidTextView.setVisibility(View.GONE);
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.VISIBLE);
                setIconAlpha(255);
                iconImageView.setTag(0);
            } else if (currentCheckState == 3) {
                forbidTextView.setVisibility(View.VISIBLE);
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.GONE);
                setIconAlpha(150);
                iconImageView.setTag(2);
            }
            // 图片查看模式，隐藏所有选择框
            if (imageGallery) {
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.GONE);
                orderMaskTextView.setVisibility(View.GONE);
            }
            // 根据是否有选中照片结果对操作按钮进行设置，进行确定按钮显示值更新
            int selectedCount = selectedImageMap.size();
            if (selectedCount == 0) {
                disablePreviewAndOkBtn();
            } else {
                enablePreviewAndOkBtn(selectedCount);
                enablePreviewAndOkBtn(selectedCount);
            }
        }

        private void selectItem(int position) {
            int checkedCount = selectedImageMap.size();
            // maxNum -1 means no cap. With maxNum 9 and 9 already selected, a tenth tap only shows
            // the limit toast and changes nothing.
            if (maxNum != -1 && checkedCount >= maxNum) {  // 不满足条件则提示超过最大张数
                CharSequence text = Phrase.from(SelectPhotoActivity.this, R.string.msg_selected_photo_limit)
                        .put("maxnum", maxNum)
                        .format();
                Toast.makeText(SelectPhotoActivity.this, text.toString(), Toast.LENGTH_SHORT).show();
            } else {
                // The number is stored under the grid position. In ordered mode it is also written
                // on the mask view that chooseIndexView picked.
                int no = getSelectedImageNo();
                selectedImageMap.put(position, no);
                // 如果是顺序拍照则添加照片序号
                if (isOrder) {
                    indexTextView.setText("" + no);
                }
                // 将图片对应状态设置为“选中”
                updateCheckState(CHECK_ON, position);
            }
        }

        /**
         * Each call builds a new listener; it holds no position and reads the holder's current
         * tags when clicked, so a recycled holder acts on the row it shows now.
         */
        private View.OnClickListener createClickListener() {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            };
            return listener;
        }

        /**
         * 被点击后作出相应的响应
         */
        private void onItemClicked() {
            // The position comes from the tag populateFrom put on indexTextView during the latest
            // bind.
            int position = (Integer) indexTextView.getTag();

            // With a limit of one there is no bottom bar. Unless the item is forbidden, the tap
            // records it as number 1 and returns it at once.
            if (maxNum == 1 && (Integer) iconImageView.getTag() != CHECK_FORBID) {  // 最大存在数为1，点击后直接结束
                selectedImageMap.put(position, 1);
                setResultAndFinish(adapter.getCheckedItems());
                return;
            }

            // 如果该图片不能选择，提示用户
            int checkValue = (Integer) iconImageView.getTag();
            if (checkValue == CHECK_FORBID) {
                Toast.makeText(SelectPhotoActivity.this, SelectPhotoActivity.this.getResources().getString(R.string.picture_blur_hint), Toast.LENGTH_SHORT).show();
            } else if (checkValue == 1) { // 如果是选中状态，点击后取消选择
                deselectItem(position);
            } else {//如果是未选中状态点击之后选择
                selectItem(position);
            }
        }


        /**
         * 判断图片是否被选中
         *
         * @param position
         * @return 1，已选中；0，未选中
         */
        private int isSelected(int position) {
            // Only whether the position is a key in the map matters; the stored number is ignored
            // here.
            return selectedImageMap.containsKey(position) ? 1 : 0;
        }

        /**
         * 调用PreviewImageActivity界面预览照片
         *
         * @param position
         * @param view
         */
        private void openPreviewAt(int position, View view) {
            // Unlike the bottom preview button, this pages through the whole grid list starting at
            // the tapped item, with the current selection sent as "urls". The reply is request
            // 1001.
            Intent intent = new Intent(SelectPhotoActivity.this, PreviewImageActivity.class);
            intent.putExtra("urls", adapter.getCheckedItems()); // 被选中的图片
            intent.putExtra("pre_images", imageUrls);
            intent.putExtra("position_images", position);
            intent.putExtra("maxNum", maxNum);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("imageGallery", imageGallery);
            intent.putExtra("showAlbumImageFlag", showAlbumImageFlag);
            startActivityForResult(intent, 1001);
        }

        /**
         * 选取在GridView上显示图片的对应图标（有序或无序）
         */
        private void chooseIndexView() {
            // In ordered mode the number is drawn on the mask view; otherwise the check-on view
            // takes the role. Either way, this view carries the position tag that onItemClicked
            // reads.
            if (isOrder) {
                indexTextView = orderMaskTextView;
            } else {
                indexTextView = checkOnTextView;
            }
        }

        @SuppressLint("NewApi")
        private void setIconAlpha(int value) {
            // setImageAlpha exists from API 16; both calls take 0 to 255.
            if (Build.VERSION.SDK_INT >= 16) {
                iconImageView.setImageAlpha(value);
            } else {
                iconImageView.setAlpha(value);
            }
        }

        /**
         * 设置iconImageView的check类型标识
         *
         * @param position
         * @param type
         * @return
         */
        private int applyCheckState(int position, int type) {
            // Only 0, 1 and 2 are written as tags; the value passed in is returned unchanged.
            if (type == 1) {
                iconImageView.setTag(Integer.valueOf(1));
            } else if (type == 0) {
                iconImageView.setTag(Integer.valueOf(0));
            } else if (type == 2) {
                iconImageView.setTag(Integer.valueOf(2));
            }
            return type;
        }

        private void deselectItem(int position) {
            // 如果是顺序拍照，每删去一个照片，记录对应序号
            if (isOrder) {
                // Ordered mode frees this item's number for reuse. Sorting keeps the smallest
                // first, so freeing 3 and then 1 leaves [1, 3] and the next pick gets 1.
                deletedImagePositions.add(selectedImageMap.get(position));
                // 重新对序号排序
                Collections.sort(deletedImagePositions);
            }
            // 如果该图片在选中列表中，从选中列表删去
            if (selectedImageMap.containsKey(position)) {
                selectedImageMap.remove(position);
            }
            // 将图片对应状态设置为“取消选中”
            updateCheckState(CHECK_OFF, position);
        }

        /**
         * 填充图片展示界面
         *
         * @param imageUri
         * @param position
         */
        public void populateFrom(String imageUri, final int position) {

            // 加载图片
            if (imageUri.endsWith(".mp3")) {
                iconImageView.setImageResource(R.drawable.bg_audio);
                videoTextView.setVisibility(View.VISIBLE);
                videoTextView.setBackgroundResource(R.drawable.icon_audio);
                videoLayout.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.getInstance().displayImage("file://" + imageUri, new ImageViewAware(iconImageView), options, targetSize, null, null);
            }
            // 是否选择
            int checkState = isSelected(position);
            applyCheckState(position, checkState);

            chooseIndexView();
            // Re-tagged on every bind, because views are recycled across positions.
            this.indexTextView.setTag(Integer.valueOf(position));
            if (isOrder) {
                // Clears the number on unselected rows, so a recycled view does not show the
                // number of the row it showed before.
                indexTextView.setText(checkState == 1 ? "" + selectedImageMap.get(position) : "");
            }
            // 视频文件显示视频标记
            if (imageUri.endsWith(".mp4")) {
                videoTextView.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
            }
            // A path recorded as blurry overrides the selection state and becomes forbidden.
            boolean containsKey = blurImageImageMap.containsKey(imageUri);
            if (containsKey) {
                updateCheckState(3, position);
            } else {
                updateCheckState(checkState, position);
            }
            // All three areas route to onItemClicked; the icon itself opens the preview instead.
            checkOnTextView.setOnClickListener(createClickListener());
            checkOffTextView.setOnClickListener(createClickListener());
            checkWrapper.setOnClickListener(createClickListener());
            //查看单张照片
            iconImageView.setOnClickListener(view -> openPreviewAt(position, view));
        }

        /**
         * 重置holder
         */
        public void resetViewHolder() {
            // Clears the old bitmap before rebinding, so a recycled cell does not flash the
            // previous image while the new one loads.
            iconImageView.setImageDrawable(null);
        }
    }

    /**
     * 将图片展示成GridView形式
     */
    @SuppressLint("UseSparseArrays")
    public class ImageAdapter extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater for new cells.
         */
        private Context context;
        /**
         * Replaced by the constructor argument, which is the activity's imageUrls list.
         */
        private ArrayList<String> imagePaths = new ArrayList<String>();

        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedImages = new ArrayList<String>();
            // Iterating the value-sorted map yields positions ordered by selection number; for
            // example, {4→2, 1→1} gives the paths at positions 1 and 4, in that order.
            for (int position : sortByValue(selectedImageMap).keySet()) {
                checkedImages.add(imagePaths.get(position));
            }
            return checkedImages;
        }

        public ImageAdapter(Context c, ArrayList<String> imagePaths) {
            this.context = c;
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly, so a refilled imageUrls shows up after
            // notifyDataSetChanged.
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in imageUrls, so no item object is returned.
            return null;
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new view gets a holder stored in its tag; a recycled view reuses that holder and
            // is reset and repopulated.
            ImageJsonHolder holder = null;
            // 复用已有的ImageJsonHolder，没有则新建
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.multiphoto_item, viewGroup, false);
                holder = new ImageJsonHolder(view, this);
                view.setTag(holder);
            } else {
                holder = (ImageJsonHolder) view.getTag();
            }

            holder.resetViewHolder();
            // 填充图片界面
            holder.populateFrom(imageUrls.get(position), position);

            return view;
        }
    }

    /**
     * 按文件名中第一个下划线前的部分对文件进行排序
     */
    public static class ComparatorByLastModified implements Comparator<File> {

        /**
         * Private constructor: only code inside SelectPhotoActivity can create this comparator.
         */
        private ComparatorByLastModified() {
        }

        private String extractPrefix(File file) {
            // Splits off the file name and keeps the part before the first underscore; a name with
            // no underscore is returned whole, extension included.
            String[] splitBySlash = file.getAbsolutePath().split("/");
            String[] splitByUnderScore = splitBySlash[splitBySlash.length - 1].split("_");

            return splitByUnderScore[0];
        }

        @Override
        public int compare(File file1, File file2) {
            // Plain string comparison, so "10" sorts before "9". Collections.sort is stable, so
            // files with equal prefixes keep their listing order.
            return extractPrefix(file1).compareTo(extractPrefix(file2));
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * 通过绝对路径搜索相册的照片
     */
    private void searchImagePathFromAbsolutePath() {
        // Lists only .jpg and .webp files directly in absFolderPath, without subfolders.
        Collection<File> files = FileUtils.listFiles(new File(absFolderPath), new String[]{
                "jpg", "webp"
        }, false);
        List<File> listData = new ArrayList<>(files);
        // Sorted in ascending prefix order; the loop below walks it backwards, so the grid shows
        // the highest prefix first.
        Collections.sort(listData, new ComparatorByLastModified());

        // 读取保存的模糊图片信息
        File isSaveBlurPhoto = MediaService.getInstance().getIsSaveBlurPhotoDir(assignmentId, "isSaveBlurPhoto.json");
        if (isSaveBlurPhoto.exists()) {
            blurImagePathList = new ArrayList<>();
            blurImageThresholdList = new ArrayList<>();
            String blurInfo = OfflineUtil.readJson(isSaveBlurPhoto.getAbsolutePath());
            JsonArray parseToJsonArray = JsonUtils.parseToJsonArray(blurInfo);
            if (parseToJsonArray.size() > 0) {
                for (JsonElement jsonElement : parseToJsonArray) {
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonElement);
                    blurImagePathList.add(JsonUtils.jsonElementToString(jsonObject.get("imagePath")));
                    blurImageThresholdList.add(JsonUtils.jsonElementToDouble(jsonObject.get("blurDegree")));
                }
            }
        }

        // Walking backwards reverses the ascending sort for display.
        for (int i = listData.size() - 1; i >= 0; i--) {
            File file = listData.get(i);
            String path = file.getAbsolutePath();

            // Each file is matched against every recorded path with extensions removed, so a .jpg
            // and .webp of the same image share one record. For example, a recorded degree of 80
            // with a threshold of 100 marks the file as blurry.
            if (blurImagePathList != null && blurImageThresholdList != null
                    && blurImagePathList.size() > 0 && blurImageThresholdList.size() > 0) {
                for (int j = 0; j < blurImagePathList.size(); j++) {
                    String blurPath = blurImagePathList.get(j);

                    if (FilenameUtils.removeExtension(blurPath).equals(FilenameUtils.removeExtension(path))) {
                        if (blurImageThresholdList.get(j) < blurThreshold) {
                            blurImageImageMap.put(path, blurImageThresholdList.get(j));
                        }
                    }
                }
            }

            // 去除视频封面图及相册封面图
            if (path.endsWith(".thumbnail.jpg")
                    || ((path.endsWith("_album.jpg") || path.endsWith("_album.webp")) && showAlbumImageFlag == 0)
                    || (path.endsWith("webp") && new File(FilenameUtils.removeExtension(path) + ".jpg").exists())) {
                continue;
            }
            imageUrls.add(path);
        }
    }

    private void searchImagePathFromMediaStore() {
        // 定义查询内容：照片的绝对路径
        String[] projection = {MediaStore.Images.Media.DATA};
        // The newest pictures come first in the cursor.
        String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        // 查询得到相册。
        Cursor imageCursor = null;
        // Without a folder, every image and every column is queried. With a folder, DATA must
        // contain absFolderPath anywhere, so subfolders also match.
        if (StringUtils.isEmpty(absFolderPath)) {
            imageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
        } else {
            imageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ? ",
                    new String[]{"%" + absFolderPath + "%"}, orderBy);
        }

        // 倒序遍历查询结果，将数据加入图片集合
        if (imageCursor != null) {
            // For example, with limit 50 and 200 rows, count is 50 and rows 49 down to 0 are
            // appended, so the oldest of the newest 50 comes first.
            int dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Keeps the newest rows, at most limit of them (-1 for all), and walks them backwards,
            // reversing the provider's order.
            int count = limit != -1 ? Math.min(limit, imageCursor.getCount()) : imageCursor.getCount();
            for (int i = count - 1; i >= 0; i--) {
                imageCursor.moveToPosition(i);
                String path = imageCursor.getString(dataColumn);
                imageUrls.add(path);
            }
            // Closed after reading, since the paths are already copied out as strings.
            imageCursor.close();
        }
    }


    /**
     * Gallery mode appends each requested media kind from its own folder, in the order images,
     * video, audio, and a mediaType outside 0 to 6 adds nothing. Otherwise a folder listing is
     * used only when both selectFromSavePath and a folder path are set; in every other case
     * MediaStore is queried.
     */
    private void searchImage() {
        if (imageGallery) {
            switch (mediaType) {
                case MEDIA_TYPE_PHOTO:
                    searchImagePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_VIDEO:
                    searchMoviePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_PHOTO_AND_VIDEO:
                    searchImagePathFromAbsolutePath();
                    searchMoviePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_AUDIO:
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_PHOTO_AND_AUDIO:
                    searchImagePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_VIDEO_AND_AUDIO:
                    searchMoviePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_ALL:
                    searchImagePathFromAbsolutePath();
                    searchMoviePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
            }
        } else {
            if (isVideo) {
                if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
                    searchMoviePathFromAbsolutePath();
                } else {
                    searchMoviePathFromMediaStore();
                }
            } else {
                System.out.println("selectFromSavePath");
                System.out.println(selectFromSavePath);
                System.out.println(absFolderPath);
                if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
                    searchImagePathFromAbsolutePath();
                } else {
                    searchImagePathFromMediaStore();
                }
            }
        }
    }

    private void searchAudioPathFromAbsolutePath() {
        // Reads absAudioFolderPath, non-recursively, and keeps the ascending prefix order without
        // reversing it.
        Collection<File> files = FileUtils.listFiles(new File(absAudioFolderPath), new String[]{
                "mp3", "m4a", "amr",
        }, false);
        List<File> listData = new ArrayList<>(files);
        Collections.sort(listData, new ComparatorByLastModified());

        for (File file : listData) {
            String path = file.getAbsolutePath();

            // Suffix filter on the listed mp3, m4a and amr files.
            if (path.endsWith(".mp3") || path.endsWith("m4a") || path.endsWith("amr")) {
                imageUrls.add(path);
            }
        }
    }

    /**
     * 通过绝对路径搜索相册的视频
     */
    private void searchMoviePathFromAbsolutePath() {
        // Gallery mode reads the separate video folder; otherwise the video files come from
        // absFolderPath. Only .mp4 is listed, in ascending prefix order.
        Collection<File> files = FileUtils.listFiles((imageGallery) ? new File(absVideoFolderPath) : new File(absFolderPath), new String[]{
                "mp4",
        }, false);
        List<File> listData = new ArrayList<>(files);
        Collections.sort(listData, new ComparatorByLastModified());

        for (File file : listData) {
            String path = file.getAbsolutePath();
            if (path.endsWith(".thumbnail.jpg") || (path.endsWith("webp") && new File(FilenameUtils.removeExtension(path) + ".jpg").exists())) {
                continue;
            }
            imageUrls.add(path);
        }

    }

    /**
     * Every matching video is added, newest first by DATE_TAKEN. Unlike the image query, limit is
     * not applied.
     */
    private void searchMoviePathFromMediaStore() {

        // 定义查询内容：视频的绝对路径、相册显示名、显示名、自身id
        String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.Media._ID,};

        // 查询得到相册。
        Cursor videoCursor = null;
        if (StringUtils.isEmpty(absFolderPath)) {
            videoCursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
        } else {
            videoCursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ? ", new String[]{"%" + absFolderPath + "%"},
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
        }
        // 遍历查询结果，将数据加入图片集合
        if (videoCursor != null) {
            int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            // 遍历所有数据，将所有视频路径加入视频集合
            for (int i = 0; i < videoCursor.getCount(); i++) {
                videoCursor.moveToPosition(i);
                String path = videoCursor.getString(dataColumn);
                imageUrls.add(path);
            }
            videoCursor.close();
        }
    }

    /**
     * 界面返回操作数据
     *
     * @param imageUrls
     */
    private void setResultAndFinish(ArrayList<String> imageUrls) {
        // A null list means cancel; the album-list cancel path uses this to close with
        // RESULT_CANCELED.
        if (imageUrls != null) {
            Intent intent = new Intent();
            intent.putExtra("urls", imageUrls);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 对Map根据值进行排序
     *
     * @param map
     * @return
     */
    private Map<Integer, Integer> sortByValue(Map<Integer, Integer> map) {

        // The TreeMap orders entries by selection number through ValueComparator, not by position;
        // callers should only iterate it.
        ValueComparator valueComparator = new ValueComparator(map);
        Map<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(valueComparator);
        sortedMap.putAll(map);
        return sortedMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 1000 returns the current selection as it stands.
            if (requestCode == 1000) {
                setResultAndFinish(imageAdapter.getCheckedItems());
            } else if (requestCode == 1001) {
                // A "finish" flag from the preview returns its list at once. Otherwise the list
                // only updates the selection here.
                ArrayList<String> chosenImages = data.getStringArrayListExtra("urls");
                //判断返回标志
                if (data.getBooleanExtra("finish", false)) {
                    //结束当前界面
                    setResultAndFinish(chosenImages);
                } else {
                    // chosenImages可能会由于用户进行了选择、撤销操作而被更新
                    if (chosenImages != null) {
                        // Rebuilt from the returned paths, with each grid position as its own
                        // number. For example, chosen paths at positions 2 and 7 give {2→2, 7→7},
                        // so order now follows grid position.
                        selectedImageMap.clear();   // 应该先清空
                        for (int i = 0; i < imageUrls.size(); i++) {
                            if (chosenImages.contains(imageUrls.get(i))) {
                                selectedImageMap.put(i, i);
                            }
                        }
                    }
                    // 需要更新界面
                    imageAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1003) {
                // A new folder from the album list replaces folder, limit and maxNum. The
                // selection and list are emptied before searching again, because positions from
                // the old folder would point at the wrong files.
                maxNum = data.getIntExtra("maxNum", -1);
                // 先清空文件记录集合
                imageUrls.clear();
                absFolderPath = data.getStringExtra("selectedPhotoFolderPath");
                folderName = data.getStringExtra("selectedPhotoFolder");
                limit = data.getIntExtra("selectedPhotoLimit", -1);

                selectedImageMap.clear();
                if (isOrder) {
                    deletedImagePositions.clear();
                }
                if (StringUtils.isEmpty(folderName)) {
                    folderName = ResourceReader.readString(this, R.string.my_recnet_photo);
                }
                titleTextView.setText(folderName);
                disablePreviewAndOkBtn();
                searchImage();
                imageAdapter.notifyDataSetChanged();
            }
            // 相册选择被取消时，结束当前界面
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the album list closes this screen too, with RESULT_CANCELED.
            if (requestCode == 1003) {
                setResultAndFinish(null);
            }
        }
    }


    /**
     * 可以重写ActionBar样式
     */
    @Override
    public void settingActionBar() {
        // Reads selectFromSavePath and absFolderPath, so it must run after getExtraData. In
        // save-path mode the bar shows a back label instead of the album-list label.
        LayoutInflater inflater = getLayoutInflater();
        // inflate Custom View
        View actionBarCustomView = inflater.inflate(R.layout.actionbar_title_textview, null);
        titleTextView = (TextView) actionBarCustomView;
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);//去左上角图标
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            actionBar.setTitle(getResources().getString(R.string.back));
        } else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }

        // The inflated title view is centered in the bar and assigned to titleTextView.
        actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the home arrow: it returns to the album list or closes.
        gotoAlbumList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, whose findViewById calls depend on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        // Runs before init, so imageAdapter is still null and this call only requests permissions.
        requirePermissions();
        // 初始化activity
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the cancel action to the action bar.
        getMenuInflater().inflate(R.menu.cancle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_cancle: {
                // The cancel action closes with RESULT_CANCELED and no "urls" extra.
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case android.R.id.home: {
                gotoAlbumList();
            }
            break;
            default:
        }

        // Reports every item as handled, including ids that match no case.
        return true;
    }


}
