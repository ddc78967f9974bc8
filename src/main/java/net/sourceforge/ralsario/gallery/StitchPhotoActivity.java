/*
 * Shows a three-column grid of the images that make up a stitch, lets the user remove images from
 * the end of the sequence or delete them all, and hands the edited list back to the caller. The
 * incoming "urls" and "puzzleOrder" extras become two parallel lists, imageUrls and
 * preImagesOrder, which the grid adapter reads by position and deletion trims together. Tapping a
 * cell opens PreviewImageActivity for a result, and onActivityResult turns the returned selection
 * into selectedImageMap or finishes with it. init fixes the setup order, and leaving through back,
 * home or clear-all returns both lists with RESULT_OK.
 */
package net.sourceforge.ralsario.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.brarara.common.draw.DensityUtils;
import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class StitchPhotoActivity extends LabaActivity {

    private TextView titleTextView;
    /**
     * Paths exactly as received in the "urls" extra; searchImage derives imageUrls from this list.
     */
    private ArrayList<String> passedImageUrls;
    /**
     * Paths the grid shows. ImageAdapter holds this same list object and its getCount and getView
     * read it, so a change here only needs notifyDataSetChanged.
     */
    private ArrayList<String> imageUrls;
    /**
     * Per-image labels from the "puzzleOrder" extra, read by grid position, so this list must be
     * at least as long as imageUrls. A last label containing a dash makes deleteImage remove as
     * many images as the number after the dash.
     */
    private ArrayList<String> preImagesOrder;
    private DisplayImageOptions options;
    private ImageSize targetSize;
    /**
     * Maps a grid index to an ordering value; getCheckedItems returns paths sorted by this value.
     * Results from the preview fill it with each index mapped to itself.
     */
    private HashMap<Integer, Integer> selectedImageMap;
    private ImageAdapter imageAdapter;
    private Button btnPreview;
    private Button btnOk;
    private int maxNum, showAlbumImageFlag;
    private boolean isOrder;
    /**
     * Created only when isOrder is true; getSelectedImageNo reads it only in that case and hands
     * out its first entry before counting up.
     */
    private List<Integer> deletedImagePositions;
    private boolean isVideo;
    private boolean selectFromSavePath;
    private String folderName;
    private String absFolderPath;
    private int limit;

    // docker show/hide
    private View docker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.puzzle_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear) {
            clearImage();
        }else if(id == android.R.id.home){
            gotoBack();
        }

        // Every item counts as handled, including ids other than clear and home.
        return true;
    }

    /**
     * After confirmation, deletes the sibling files that share each path's base name with .webp,
     * .jpg and .thumbnail.jpg, e.g. /d/p1.webp gives /d/p1.webp, /d/p1.jpg and
     * /d/p1.thumbnail.jpg. A file with any other extension stays on disk. Both lists are then
     * emptied and returned, empty, to the caller.
     */
    private void clearImage() {
        String msg = getResources().getString(R.string.stitch_delete_allimage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < imageUrls.size(); i++) {
                            String imagePath = imageUrls.get(i);
                            File webpFile = new File(FilenameUtils.removeExtension(imagePath) + ".webp");
                            File jpgFile = new File(FilenameUtils.removeExtension(imagePath) + ".jpg");
                            File thumb = new File(FilenameUtils.removeExtension(imagePath) + ".thumbnail" + ".jpg");
                            if (jpgFile.exists()) {
                                jpgFile.delete();
                            }

                            if (webpFile.exists()) {
                                webpFile.delete();
                            }

                            if (thumb.exists()) {
                                thumb.delete();
                            }

                        }
                        imageUrls.clear();
                        preImagesOrder.clear();
                        imageAdapter.notifyDataSetChanged();
                        // Finishes at once, so the emptied lists go back to the caller as the
                        // result.
                        gotoBack();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Removes the trailing group of images after confirmation. Only the last grid cell shows the
     * delete control, so deletion always works from the end of both lists.
     */
    private void deleteImage() {
        String msg = getResources().getString(R.string.stitch_delete_image);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String deleteImage;
                        int deleteCount = 1;
                        // Needs preImagesOrder to be non-empty; the control only appears on an
                        // existing last cell.
                        deleteImage = preImagesOrder.get(preImagesOrder.size() - 1);
                        // Example: a last label "4-3" gives split("-")[1] = "3", so three images
                        // are removed; a label without a dash removes one. The count must not
                        // exceed either list's size, or get and subList throw.
                        if (deleteImage.contains("-")) {
                            deleteCount = Integer.parseInt(deleteImage.split("-")[1]);
                        }
                        for (int i = 0; i < deleteCount; i++) {
                            // Walks back from the end: i = 0 is the last image, i = 1 the one
                            // before it. Unlike clearImage, this deletes the exact path plus its
                            // .thumbnail.jpg, not .webp or .jpg siblings.
                            String imagePath = imageUrls.get(imageUrls.size() - i - 1);
                            File file = new File(imagePath);
                            File thumb = new File(FilenameUtils.removeExtension(imagePath) + ".thumbnail" + ".jpg");

                            if (file.exists()) {
                                file.delete();
                            }

                            if (thumb.exists()) {
                                thumb.delete();
                            }
                        }

                        // Trimming after the file loop keeps the indices above valid; both lists
                        // lose the same count, so labels stay aligned with images.
                        imageUrls.subList(imageUrls.size() - deleteCount, imageUrls.size()).clear();
                        preImagesOrder.subList(preImagesOrder.size() - deleteCount, preImagesOrder.size()).clear();
                        imageAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Request codes: 1000 returns the current checked items, 1001 comes back from
     * PreviewImageActivity, 1003 carries a new folder choice. A cancelled 1003 closes this screen
     * with RESULT_CANCELED; other cancels change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                setResultAndFinish(imageAdapter.getCheckedItems());
            } else if (requestCode == 1001) {
                ArrayList<String> selectedItems = data.getStringArrayListExtra("urls");
                boolean finish = data.getBooleanExtra("finish", false);
                // With "finish" true, the preview's list becomes this activity's result unchanged.
                if (finish) {
                    setResultAndFinish(selectedItems);
                } else {
                    if (selectedItems != null) {
                        // Rebuilds the selection from scratch: each index whose path is in the
                        // returned list maps to itself, so getCheckedItems keeps grid order.
                        // Example: paths matching indices 0 and 2 give {0=0, 2=2}.
                        selectedImageMap.clear();
                        for (int i = 0; i < imageUrls.size(); i++) {
                            if (selectedItems.contains(imageUrls.get(i))) {
                                selectedImageMap.put(i, i);
                            }
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1003) {
                // Update max number
                maxNum = data.getIntExtra("maxNum", -1);
                // Only imageUrls is emptied, so the grid shows nothing while preImagesOrder keeps
                // its entries; maxNum becomes -1 if the extra is absent.
                imageUrls.clear();
                absFolderPath = data.getStringExtra("selectedPhotoFolderPath");
                folderName = data.getStringExtra("selectedPhotoFolder");
                limit = data.getIntExtra("selectedPhotoLimit", -1);
                imageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1003) {
                setResultAndFinish(null);
            }
        }
    }

    /**
     * Inflates the centered custom title view that getExtraData fills later, and turns on the up
     * arrow so android.R.id.home reaches onOptionsItemSelected.
     */
    @Override
    public void settingActionBar() {
        titleTextView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The back label is used only when selectFromSavePath is set and a folder path is known;
        // otherwise the album label shows.
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            actionBar.setTitle(getResources().getString(R.string.back));
        } else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }
        actionBar.setCustomView(titleTextView,
                new ActionBar.LayoutParams(Gravity.CENTER));
    }

    /**
     * The order matters. initGlobalVar must create imageUrls before getExtraData fills it.
     * settingActionBar must make the title view before getExtraData sets its text, processDockerView
     * reads values that getExtraData sets, and the grid is built only once imageUrls is populated.
     */
    private void init() {
        initGlobalVar();
        initView();
        settingActionBar();
        getExtraData();
        processDockerView();
        initGridView();
        disablePreviewAndOkBtn();
    }

    private void initGlobalVar() {
        // Allocates the lists before getExtraData runs; passedImageUrls is then replaced by the
        // intent's own list.
        passedImageUrls = new ArrayList<>();
        imageUrls = new ArrayList<>();
        targetSize = new ImageSize(200, 200);
        // Thumbnails decode toward targetSize with power-of-two sampling and RGB_565, are cached
        // in memory and on disk, follow EXIF orientation, and fall back to the placeholder for
        // empty or failed paths. The Handler binds to the thread running onCreate.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_photo_placeholder).showImageOnFail(R.drawable.share_photo_placeholder).resetViewBeforeLoading(true).delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
    }

    private void initView() {
        docker = findViewById(R.id.docker);
        btnPreview = (Button) findViewById(R.id.btn_preview);
        // Both buttons start hidden; the docker's visibility is decided later in
        // processDockerView.
        btnPreview.setVisibility(View.GONE);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.GONE);
    }

    private void processDockerView() {
        // maxNum is the intent value read in getExtraData; when absent it is -1, which keeps the
        // docker visible.
        if (maxNum == 1) {
            docker.setVisibility(View.GONE);
        } else {
            docker.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void getExtraData() {
        Intent intent = getIntent();
        // The intent must carry "urls": a missing extra yields null and searchImage would throw on
        // size().
        passedImageUrls = intent.getStringArrayListExtra("urls");
        preImagesOrder = getIntent().getStringArrayListExtra("puzzleOrder");// 预览图片所有顺序
        searchImage();
        isOrder = intent.getBooleanExtra("isOrder", false);// 图片顺序是否可变
        maxNum = intent.getIntExtra("maxNum", -1);
        isVideo = intent.getBooleanExtra("isVideo", false);

        titleTextView.setText(getResources().getString(R.string.stitch_title));
        // Created before any preview result can arrive, so onActivityResult and getCheckedItems
        // can rely on it.
        selectedImageMap = new HashMap<>();
        if (isOrder) {
            deletedImagePositions = new ArrayList<>();

        }

    }

    /**
     * Keeps each path that exists; for a missing one, drops the last four characters and appends
     * .webp, e.g. /d/p1.jpg becomes /d/p1.webp. That assumes a three-letter extension, and a path
     * shorter than four characters would throw. The .webp path is added without checking that it
     * exists.
     */
    private void searchImage() {
        for (int i = 0; i < passedImageUrls.size(); i++) {
            String srcExtend = passedImageUrls.get(i);
            if (new File(srcExtend).exists()) {
                imageUrls.add(srcExtend);
            } else {
                String destnationPre = srcExtend.substring(0, srcExtend.length() - 4);
                destnationPre = destnationPre + ".webp";
                imageUrls.add(destnationPre);
            }
        }
    }


    /**
     * Built after getExtraData because the adapter shares imageUrls and needs it filled; the
     * column width matches the square cells from getWidth.
     */
    private void initGridView() {
        imageAdapter = new ImageAdapter(this, imageUrls);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);
        gridView.setColumnWidth((getWidth()));
    }

    /**
     * Column width for three columns and four gaps of space each. Example: width 1080 and space 6
     * give (1080 - 24) / 3 = 352. On API 13 and later the width comes from Display.getSize,
     * otherwise from DisplayMetrics.widthPixels.
     */
    @SuppressLint("NewApi")
    private int getWidth() {
        int space = DensityUtils.dipTopx(this, 2);
        int size;
        DisplayMetrics testmetric;
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            size = point.x;
        } else {
            testmetric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(testmetric);
            size = testmetric.widthPixels;
        }
        return (size - space * 4) / 3;
    }

    /**
     * Grid adapter over the activity's imageUrls; imagePaths is the same list object passed from
     * initGridView.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> imagePaths = new ArrayList<String>();

        public ImageAdapter(Context context, ArrayList<String> imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;

        }

        /**
         * Paths of selected cells, ordered by their selectedImageMap value rather than by key.
         * Each index is looked up in imagePaths, so it must still be in range after deletions.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkItems = new ArrayList<String>();
            for (Integer pos : sortByValue(selectedImageMap).keySet()) {
                checkItems.add(imagePaths.get(pos));
            }
            return checkItems;
        }

        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Returns no item object; cells are bound by position only.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the view tag, clears the old bitmap, then binds the current
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageJsonHolder holder = null;
            if (convertView == null) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.stitchphoto_item, parent, false);
                holder = new ImageJsonHolder(itemView, this);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (ImageJsonHolder) convertView.getTag();
            }
            // Clearing first keeps a reused cell from showing the previous image while the new one
            // loads.
            holder.resetViewHolder();
            holder.populateFrom(imageUrls.get(position), position);
            return convertView;
        }
    }

    @SuppressLint("UseSparseArrays")
    public class ImageJsonHolder {
        private ImageView iconImageView;
        private TextView checkOnTextView;
        private TextView checkOffTextView;
        private TextView orderCheckMaskTextView;
        private View checkWrapperFrameLayout;
        private ImageAdapter adapter;

        public ImageJsonHolder(View view, ImageAdapter adapter) {
            this.adapter = adapter;
            iconImageView = (ImageView) view.findViewById(R.id.icon_imageview);
            // Square cell with the same width as the grid column; FrameLayout params need the
            // image to sit in a FrameLayout.
            int width = getWidth();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            iconImageView.setLayoutParams(layoutParams);
            checkOnTextView = (TextView) view.findViewById(R.id.check_on_textview);
            checkOffTextView = (TextView) view.findViewById(R.id.check_off_textview);
            orderCheckMaskTextView = (TextView) view.findViewById(R.id.order_check_mask_textview);
            checkWrapperFrameLayout = view.findViewById(R.id.check_wrapper_framelayout);
        }

        public void populateFrom(final String imagePath, final int position) {
            ImageLoader.getInstance().displayImage("file://" + imagePath, new ImageViewAware(iconImageView), options, targetSize, null, null);
            checkOffTextView.setOnClickListener(createDeleteListener());
            // The label comes from the parallel list at the same index.
            checkOnTextView.setText(preImagesOrder.get(position));
            if (position == imageUrls.size() - 1) {
                checkOffTextView.setVisibility(View.VISIBLE);
            } else {
                checkOffTextView.setVisibility(View.GONE);
            }
            // A tap opens the preview at this cell; its outcome returns as request 1001.
            iconImageView.setOnClickListener(v -> openPreview(position, v));
        }

        private void openPreview(int position, View view) {
            Intent intent = new Intent(StitchPhotoActivity.this, PreviewImageActivity.class);
            // Sends the current selection, the full list and the tapped index; maxNum, isVideo and
            // showAlbumImageFlag pass through unchanged.
            intent.putExtra("urls", adapter.getCheckedItems());
            intent.putExtra("pre_images", imageUrls);
            intent.putExtra("position_images", position);
            intent.putExtra("maxNum", maxNum);
            intent.putExtra("isPuzzle", true);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("showAlbumImageFlag", showAlbumImageFlag);
            startActivityForResult(intent, 1001);
        }

        public void resetViewHolder() {
            iconImageView.setImageDrawable(null);

        }

        private View.OnClickListener createDeleteListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDelete();
                }
            };
        }

        /**
         * Only opens the confirmation dialog; nothing is deleted until the user confirms.
         */
        private void requestDelete() {
            deleteImage();
        }

    }

    /**
     * Returns both lists, possibly edited or emptied, with RESULT_OK, so the caller gets them on
     * back and home too.
     */
    private void gotoBack() {
        Intent intent = new Intent();
        intent.putExtra("urls", imageUrls);
        intent.putExtra("puzzleOrder", preImagesOrder);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void disablePreviewAndOkBtn() {
        btnOk.setEnabled(false);
        btnOk.setText(R.string.confirm);
    }

    /**
     * Example: size 3 puts 3 into the count placeholder of the button_ok_with_photo_count string.
     */
    private void enablePreviewAndOkBtn(int size) {
        btnOk.setEnabled(true);
        CharSequence text = Phrase.from(this, R.string.button_ok_with_photo_count).put("count", size).format();
        btnOk.setText(text);
    }

    /**
     * Next number to show for a selection. With isOrder and a freed number queued, returns that
     * number as stored and dequeues it; otherwise returns the selection count plus one, e.g. 3
     * selected gives 4.
     */
    private int getSelectedImageNo() {
        int selectedNo;
        if (isOrder) {
            if (!deletedImagePositions.isEmpty()) {
                selectedNo = deletedImagePositions.get(0);
                deletedImagePositions.remove(0);
                return selectedNo;
            } else {
                selectedNo = selectedImageMap.size();
            }
        } else {
            selectedNo = selectedImageMap.size();
        }
        return ++selectedNo;
    }

    /**
     * Orders map keys by their values, ascending. It never returns 0, so two keys with equal
     * values both stay in a TreeMap, the later-inserted one placed first.
     */
    public class ValueComparator implements Comparator<Integer> {

        public Map<Integer, Integer> values;

        public ValueComparator(Map<Integer, Integer> values) {
            this.values = values;
        }

        public int compare(Integer keyA, Integer keyB) {

            // Unboxes both values, so each key must be present in values.
            if (values.get(keyA) <= values.get(keyB)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Copies into a TreeMap ordered by that comparator; iterating its keySet gives keys by
     * ascending value. Example: {5=2, 1=7} iterates as 5, then 1.
     */
    private Map<Integer, Integer> sortByValue(Map<Integer, Integer> map) {
        ValueComparator vc = new ValueComparator(map);
        TreeMap<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(vc);
        sortedMap.putAll(map);
        return sortedMap;
    }

    @Override
    public void onBackPressed() {
        gotoBack();
    }

    /**
     * A null list finishes with RESULT_CANCELED and no data; otherwise the list goes out as "urls"
     * with RESULT_OK.
     */
    private void setResultAndFinish(ArrayList<String> strings) {
        if (strings != null) {
            Intent intent = new Intent();
            intent.putExtra("urls", strings);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
