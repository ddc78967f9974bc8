package com.valbetia.mundo.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.core.LabaActivity;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.phrase.Phrase;
import com.valbetia.mundo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Launch extras: maxNum caps how many photos can be picked (1 means a tap returns at once, -1
 * means no cap), selectedPhotoLimit caps the query rows, and isOrder shows numbered badges.
 */
public class SelectPhotoActivity extends LabaActivity {


    private TextView titleView;

    /**
     * Compared against maxNum in onItemClicked, so a maxNum of 1 selects the tapped photo and
     * finishes immediately.
     */
    private static final int MODE_MULTI_FLAG = 0;

    private static final int MODE_SINGLE_FLAG = 1;

    private View dockerView;
    private Button previewButton;
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_photo);
        this.initAll();
    }


    /**
     * Uses a fixed literal title only when browsing a directory from selectFromSavePath; otherwise
     * it uses the album label. Either way the centred custom view is titleView, which
     * readIntentExtras fills with the folder name.
     */
    @Override
    protected void settingActionBar() {
        LayoutInflater inflater = this.getLayoutInflater();
        this.titleView = (TextView) inflater.inflate(R.layout.actionbar_title_textview, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (selectFromSavePath && StringUtils.isNotEmpty(this.selectedFolderPath)) {
            actionBar.setTitle("返回");
        } else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }
        actionBar.setCustomView(this.titleView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    /**
     * Order matters. bindViews must run before updateDockerVisibility and resetConfirmButton,
     * which touch its views. readIntentExtras must run before loading, because loading reads the
     * folder path, limit and mode. loadImages fills imagePaths before setupGridView hands that
     * list to the adapter.
     */
    private void initAll() {
        this.initState();
        this.bindViews();
        this.readIntentExtras();
        this.settingActionBar();
        this.updateDockerVisibility();
        this.loadImages();
        this.setupGridView();
        this.resetConfirmButton();
    }

    private void initState() {
        this.imagePaths = new ArrayList<String>();
        // Thumbnails are kept only in memory. The view is reset before each load so a recycled
        // cell never shows the old picture.
        this.displayOptions =
                new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheOnDisk(false)
                        .cacheInMemory(true)
                        .build();
        // Every thumbnail is requested at 100 by 100 px, whatever the column width.
        this.thumbnailSize = new ImageSize(100, 100);
    }

    /**
     * readIntentExtras calls titleView.setText, so titleView must already exist when this runs.
     */
    @SuppressLint("UseSparseArrays")
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        this.isOrder = intent.getBooleanExtra("isOrder", false);
        this.maxNum = intent.getIntExtra("maxNum", -1);
        this.selectedFolderPath = intent.getStringExtra("selectedPhotoFolderPath");

        this.selectedFolder = intent.getStringExtra("selectedPhotoFolder");

        this.selectedPhotoLimit = intent.getIntExtra("selectedPhotoLimit", -1);

        this.selectFromSavePath = intent.getBooleanExtra("selectFromSavePath", false);


        // With no folder name given, the title falls back to the recent-photos string resource.
        if (StringUtils.isEmpty(this.selectedFolder)) {

            this.selectedFolder = ResourceReader.readString(this, R.string.my_recnet_photo);

        }
        this.titleView.setText(this.selectedFolder);

        this.selectedNumbers = new HashMap<Integer, Integer>();
        // freeNumbers exists only in order mode, and every use of it is guarded by isOrder.
        if (this.isOrder) {
            this.freeNumbers = new ArrayList<Integer>();
        }
    }

    /**
     * The preview/OK bar is hidden when only one photo may be chosen, because a tap then finishes
     * the activity directly.
     */
    private void updateDockerVisibility() {
        if (this.maxNum == 1) {
            this.dockerView.setVisibility(View.GONE);
        } else {
            this.dockerView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        this.dockerView = this.findViewById(R.id.docker);
        this.previewButton = (Button) findViewById(R.id.btn_preview);
        this.okButton = (Button) findViewById(R.id.btn_ok);
        this.previewButton.setOnClickListener((View.OnClickListener) view -> onPreviewClick(view));
        this.okButton.setOnClickListener((View.OnClickListener) view -> onConfirmClick(view));
    }

    /**
     * Sends the checked paths to PreviewImageActivity. Request code 1000 is matched in
     * onActivityResult.
     */
    final void onPreviewClick(View view) {
        ArrayList<String> selectedItems = this.imageAdapter.getCheckedItems();
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra("resultSelectedImages", selectedItems);
        this.startActivityForResult(intent, 1000);
    }

    private void onConfirmClick(View view) {
        this.finishWithResult(this.imageAdapter.getCheckedItems());
    }

    /**
     * Called whenever the selection becomes empty, so neither preview nor confirm can act on
     * nothing.
     */
    private void resetConfirmButton() {
        this.previewButton.setEnabled(false);
        this.okButton.setEnabled(false);

        this.okButton.setText(R.string.button_ok);

    }

    /**
     * The OK label is rebuilt from a template with the current count, e.g. count 3 fills the
     * "count" placeholder with 3.
     */
    private void updateConfirmButton(int count) {
        this.previewButton.setEnabled(true);
        this.okButton.setEnabled(true);
        CharSequence formatted = Phrase.from(this, R.string.button_ok_with_photo_count)
                .put("count", count).format();
        this.okButton.setText(formatted);
    }

    /**
     * A null list means cancel. Any non-null list, even an empty one, is returned as RESULT_OK
     * under "resultSelectedImages".
     */
    private void finishWithResult(ArrayList<String> items) {
        Intent resultIntent;
        if (items != null) {
            resultIntent = new Intent();
            resultIntent.putExtra("resultSelectedImages", items);
            this.setResult(RESULT_OK, resultIntent);
        } else {
            this.setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The adapter receives imagePaths itself, so later clear/add calls on imagePaths change what
     * the grid shows after notifyDataSetChanged.
     */
    private void setupGridView() {
        this.imageAdapter = new ImageAdapter(this, this.imagePaths);
        GridView gridView = (GridView) this.findViewById(R.id.gridview);
        gridView.setAdapter(this.imageAdapter);
        gridView.setColumnWidth(this.computeColumnWidth());
    }

    /**
     * Holds selection numbers released by deselection in order mode, kept sorted ascending so
     * index 0 is the smallest.
     */
    private List<Integer> freeNumbers;
    /**
     * Maps a grid position to its selection number. Its size is the current selection count used
     * for limits and the OK label.
     */
    private HashMap<Integer, Integer> selectedNumbers;
    private ArrayList<String> imagePaths;
    private ImageAdapter imageAdapter;
    private DisplayImageOptions displayOptions;
    private ImageSize thumbnailSize;


    private boolean isOrder;
    private int currentNumber;

    private int selectedPhotoLimit;
    private int maxNum;
    private String selectedFolderPath;
    private String selectedFolder;
    private boolean selectFromSavePath;

    /**
     * Directory listing is used only when selectFromSavePath is set and a folder path was given;
     * all other cases query MediaStore.
     */
    private void loadImages() {
        if (this.selectFromSavePath && StringUtils.isNotEmpty(this.selectedFolderPath)) {
            loadImagesFromDirectory();
        } else {
            loadImagesFromMediaStore();
        }
    }

    /**
     * Adds every entry in the folder except names ending in ".thumbnail", without checking file
     * type or sorting.
     */
    private void loadImagesFromDirectory() {
        File file = new File(this.selectedFolderPath);
        if (file.isDirectory()) {
            for (File imageFile : file.listFiles()) {
                // skip thumbnail files
                if (!imageFile.getAbsolutePath().endsWith(".thumbnail")) {
                    this.imagePaths.add(imageFile.getAbsolutePath());
                }
            }
        }
    }

    private void loadImagesFromMediaStore() {
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID};


        // Newest photos come first. A row cap, when given, is appended to the sort clause, e.g.
        // limit 50 gives "datetaken DESC limit 50".
        String order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

        if (this.selectedPhotoLimit != -1) {
            order += " limit " + this.selectedPhotoLimit;
        }


        Cursor cursor;

        if (StringUtils.isEmpty(this.selectedFolderPath)) {
            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, order);
        } else {


            // Matches any stored path containing the folder path anywhere, so images in its
            // subfolders match too.
            String selection = MediaStore.Images.ImageColumns.DATA + " LIKE ? ";

            String[] selectionArgs = new String[]{"%" + this.selectedFolderPath + "%"};


            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, order);
        }

        if (cursor != null) {

            // Only the file path column is read; the other projected columns are not used here.
            int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);


            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String path = cursor.getString(column_index);
                this.imagePaths.add(path);
            }
            cursor.close();
        }
    }


    /**
     * Back is routed the same way as the action bar home button.
     */
    @Override
    public void onBackPressed() {
        this.goBackOrChooseAlbum();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.cancle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When browsing a saved-path directory, back simply closes the activity. Otherwise it opens
     * the album list with request code 1003, whose result is handled below.
     */
    private void goBackOrChooseAlbum() {
        if (this.selectFromSavePath && StringUtils.isNotEmpty(this.selectedFolderPath)) {
            this.finish();
        } else {
            Intent intent = new Intent(this, AlbumListActivity.class);
            intent.putExtra("maxNum", this.maxNum);
            this.startActivityForResult(intent, 1003);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed preview (1000) returns the current checked items. The preview's own result
        // data is not read.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                this.finishWithResult(this.imageAdapter.getCheckedItems());
            } else if (requestCode == 1003) {
                this.maxNum = data.getIntExtra("maxNum", -1);
                this.imagePaths.clear();
                this.selectedNumbers.clear();
                if (this.isOrder) {
                    this.freeNumbers.clear();
                }
                this.resetConfirmButton();
                this.selectedFolderPath = data.getStringExtra("selectedPhotoFolderPath");

                this.selectedFolder = data.getStringExtra("selectedPhotoFolder");

                this.selectedPhotoLimit = data.getIntExtra("selectedPhotoLimit", -1);
                this.loadImages();
                this.imageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 1003) {
            this.finishWithResult(null);
        }
    }

    // In order mode, reuses the smallest freed number before counting up.
    private int nextSelectionNumber() {
        int number;
        number = this.currentNumber;
        if (this.isOrder) {

            if (this.freeNumbers.isEmpty()) {
                number = this.selectedNumbers.size() + 1;
            } else {
                number = this.freeNumbers.get(0);
                this.freeNumbers.remove(0);
            }
        } else {
            number = this.selectedNumbers.size() + 1;
        }
        return number;
    }


    /**
     * Returns a TreeMap whose iteration lists positions in ascending selection number.
     * getCheckedItems only walks its key set.
     */
    private Map<Integer, Integer> sortByValue(Map<Integer, Integer> unsorted_map) {
        ValueComparator comparator = new ValueComparator(unsorted_map);
        Map<Integer, Integer> sorted_map = new TreeMap<Integer, Integer>(comparator);
        sorted_map.putAll(unsorted_map);
        return sorted_map;
    }

    // Orders keys by their mapped value; never returns 0 so keys with equal values are all kept.
    private class ValueComparator implements Comparator<Integer> {

        /**
         * The live selection map; compare looks values up in it on every call.
         */
        Map<Integer, Integer> valueMap;

        public ValueComparator(Map<Integer, Integer> base) {
            this.valueMap = base;
        }

        @Override
        public int compare(Integer a, Integer b) {
            return this.valueMap.get(a) <= this.valueMap.get(b) ? -1 : 1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_cancle) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else if (itemId == android.R.id.home) {
            this.goBackOrChooseAlbum();
        }
        return true;
    }

    /**
     * Binds one grid cell: it loads the thumbnail, shows the check or number overlay, and turns
     * taps into selection changes that update the shared maps and the buttons.
     */
    @SuppressLint("UseSparseArrays")
    private class ImageJsonHolder {

        public ImageJsonHolder(View view, ImageAdapter adapter) {
            this.adapter = adapter;

            this.iconView = (ImageView) view.findViewById(R.id.icon_imageview);

            // The thumbnail is forced to a square the width of one grid column.
            int columnWidth = computeColumnWidth();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth, columnWidth);
            this.iconView.setLayoutParams(layoutParams);

            this.checkMaskView = (TextView) view.findViewById(R.id.check_mask_textview);

            this.orderMaskView = (TextView) view.findViewById(R.id.order_check_mask_textview);
        }

        public void resetViewHolder() {
            this.iconView.setImageDrawable(null);
        }

        ImageAdapter adapter;

        ImageView iconView;

        TextView checkMaskView;

        TextView orderMaskView;


        /**
         * Whichever overlay the current mode uses: the numbered one in order mode, the plain check
         * otherwise.
         */
        TextView activeMaskView;

        /**
         * The URL most recently requested for this recycled cell. Loads that finish for an older
         * URL are dropped.
         */
        String loadingUrl;

        public void populateFrom(String imageEntity, int position) {


            String url = "file://" + SelectPhotoActivity.this.imagePaths.get(position);
            this.loadingUrl = url;


            // An OutOfMemoryError during the load request is swallowed, so the cell stays blank
            // because resetViewHolder already cleared it.
            try {
                ImageLoader.getInstance().loadImage(url, SelectPhotoActivity.this.thumbnailSize, SelectPhotoActivity.this.displayOptions, this.createLoadingListener());
            } catch (OutOfMemoryError e) {
            }

            boolean hasChecked = this.isPositionChecked(position);

            this.setCheckTag(position, hasChecked);

            this.selectMaskView();
            // The position is stored on the overlay so a later tap knows which image it belongs
            // to.
            this.activeMaskView.setTag(position);
            if (SelectPhotoActivity.this.isOrder && hasChecked) {
                this.activeMaskView.setText("" + SelectPhotoActivity.this.selectedNumbers.get(position));
            }

            // Runs on every bind, so scrolling also refreshes the button states from the selection
            // count.
            this.updateCheckState(hasChecked, position);

            ImageView activeCheckView = iconView;
            activeCheckView.setOnClickListener(this.createClickListener());

        }

        private SimpleImageLoadingListener createLoadingListener() {
            return new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Prevents a slow load for a previous position from overwriting the image
                    // after the view was recycled.
                    if (imageUri != null && imageUri.equals(loadingUrl)) {
                        iconView.setImageBitmap(loadedImage);
                    }
                }
            };
        }

        private void selectMaskView() {
            if (SelectPhotoActivity.this.isOrder) {
                this.activeMaskView = this.orderMaskView;
            } else {
                this.activeMaskView = this.checkMaskView;
            }
        }

        /**
         * The icon tag is 1 for checked and 0 for unchecked, and onItemClicked reads it to decide
         * whether to toggle on or off.
         */
        private boolean setCheckTag(int position, boolean hasChecked) {
            if (hasChecked) {
                this.iconView.setTag(1);
            } else {
                this.iconView.setTag(0);
            }
            return hasChecked;
        }

        private boolean isPositionChecked(int position) {
            boolean hasChecked = false;
            if (SelectPhotoActivity.this.selectedNumbers.containsKey(position)) {
                hasChecked = true;
            }
            return hasChecked;
        }

        private View.OnClickListener createClickListener() {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            };
        }

        /**
         * Single-pick mode records the tapped position and finishes at once. Other modes toggle
         * the item according to the icon tag.
         */
        private void onItemClicked() {
            int position = (int) activeMaskView.getTag();
            if (SelectPhotoActivity.this.maxNum == MODE_SINGLE_FLAG) {

                selectedNumbers.put(position, 1);
                finishWithResult(adapter.getCheckedItems());
            } else {

                int isSelected = (int) this.iconView.getTag();
                if (isSelected == 1) {
                    deselectItem(position);
                } else {
                    this.selectItem(position);
                }
            }
        }

        /**
         * With a cap, e.g. maxNum 9 and 9 already selected, a toast is shown and nothing changes.
         * The cap check uses the count before adding.
         */
        private void selectItem(int position) {
            int selectedNumber = SelectPhotoActivity.this.selectedNumbers.size();
            if (SelectPhotoActivity.this.maxNum != -1) {
                if (selectedNumber >= SelectPhotoActivity.this.maxNum) {
                    CharSequence msg = Phrase.from(SelectPhotoActivity.this, R.string.msg_selected_photo_limit)
                            .put("maxnum", SelectPhotoActivity.this.maxNum)
                            .format();
                    showToast(msg.toString());
                    return;
                }
            }
            int nextNumber = nextSelectionNumber();
            SelectPhotoActivity.this.selectedNumbers.put(position, nextNumber);

            if (SelectPhotoActivity.this.isOrder) {
                this.activeMaskView.setText("" + nextNumber);
            }
            this.updateCheckState(true, position);
        }

        /**
         * In order mode the released number goes back to the free list, which is re-sorted so the
         * smallest is reused first.
         */
        private void deselectItem(int position) {
            if (SelectPhotoActivity.this.isOrder) {

                SelectPhotoActivity.this.freeNumbers.add(SelectPhotoActivity.this.selectedNumbers.get(position));
                Collections.sort(SelectPhotoActivity.this.freeNumbers);
            }
            if (SelectPhotoActivity.this.selectedNumbers.containsKey(position)) {
                SelectPhotoActivity.this.selectedNumbers.remove(position);
            }
            this.updateCheckState(false, position);
        }

        /**
         * Checked cells are dimmed to alpha 0x96 (150 of 255) with the overlay shown; unchecked
         * cells are fully opaque with it hidden.
         */
        private void updateCheckState(boolean checked, int position) {
            if (checked) {
                this.activeMaskView.setVisibility(View.VISIBLE);
                this.setMaskAlpha(0x96);
                this.iconView.setTag(1);
            } else {
                this.activeMaskView.setVisibility(View.GONE);
                this.setMaskAlpha(0xFF);
                this.iconView.setTag(0);
            }
            int selectedNumber = SelectPhotoActivity.this.selectedNumbers.size();
            if (selectedNumber == 0) {
                SelectPhotoActivity.this.resetConfirmButton();
            } else {
                SelectPhotoActivity.this.updateConfirmButton(selectedNumber);
            }

        }

        /**
         * On API 16 and up, setImageAlpha dims only the drawable. Older versions use setAlpha on
         * the ImageView.
         */
        @SuppressLint("NewApi")
        private void setMaskAlpha(int i) {
            if (Build.VERSION.SDK_INT >= 16) {
                this.iconView.setImageAlpha(i);
            } else {
                this.iconView.setAlpha(i);
            }
        }

    }

    /**
     * Feeds the grid from the shared imagePaths list and builds the result list from the current
     * selection.
     */
    @SuppressLint("UseSparseArrays")
    public class ImageAdapter extends BaseAdapter {

        private ArrayList<String> imageList;

        private Context context;

        public ArrayList<String> getCheckedItems() {
            ArrayList<String> selectedImagePathList = new ArrayList<String>();
            Set<Integer> keys = SelectPhotoActivity.this.sortByValue(SelectPhotoActivity.this.selectedNumbers).keySet();
            for (int key : keys) {
                String path = this.imageList.get(key);
                path = "file://" + path;
                selectedImagePathList.add(path);
            }
            return selectedImagePathList;
        }

        /**
         * The fresh list is replaced immediately; the adapter keeps the caller's list, which is
         * the activity's imagePaths.
         */
        public ImageAdapter(Context context, ArrayList<String> imageList) {
            this.context = context;
            this.imageList = new ArrayList<String>();
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            return SelectPhotoActivity.this.imagePaths.size();
        }

        /**
         * Always returns null; the holder looks up paths by position directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell's holder when one exists, and clears its old bitmap before
         * binding the new position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View viewToUse = convertView;
            ImageJsonHolder holder;
            if (viewToUse == null) {

                LayoutInflater inflater = LayoutInflater.from(this.context);
                viewToUse = inflater.inflate(R.layout.multiphoto_item, parent, false);

                holder = new ImageJsonHolder(viewToUse, this);


                viewToUse.setTag(holder);
            } else {
                holder = (ImageJsonHolder) viewToUse.getTag();
            }


            holder.resetViewHolder();


            String entity = SelectPhotoActivity.this.imagePaths.get(position);


            holder.populateFrom(entity, position);

            return viewToUse;
        }
    }

    // Width of one of three grid columns, leaving room for the item margins.
    @SuppressLint("NewApi")
    private int computeColumnWidth() {
        int itemMarginDP = 1 * 2;
        int itemMargin = DensityUtils.dipTopx(this, itemMarginDP);
        int width;
        // API 13 and later read the display size through Display.getSize; older versions fall back
        // to DisplayMetrics.widthPixels.
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point newSize = new Point();
            display.getSize(newSize);
            width = newSize.x;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }
        return (width - itemMargin * 4) / 3;
    }

}
