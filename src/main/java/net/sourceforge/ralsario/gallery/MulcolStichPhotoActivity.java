/*
 * Lets the user review stitched photos laid out as columns, remove the last column or every photo,
 * and return the edited lists to the calling screen. The intent supplies image paths and a
 * parallel list of "start-end" order entries. Each path is resolved to an existing file or a .webp
 * sibling. The largest end number sets the grid height, and the images are padded with blank cells
 * so each column starts at the top of a horizontal grid. Both delete dialogs remove files on disk
 * and trim the shared lists in place. The back, home and clear actions all hand imageUrls and
 * preImagesOrder back through setResult.
 */
package net.sourceforge.ralsario.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Shows stitched photo columns in a horizontal grid rowCount cells high, lets the user remove the
 * last column or all photos, and hands the edited lists back to the caller.
 */
public class MulcolStichPhotoActivity extends LabaActivity {


    /**
     * Largest end number found among the order entries, computed in initRecyclerView and used as
     * both the grid span count and the padding target; it stays 0 if no entry contains "-".
     */
    public int rowCount = 0;

    /**
     * Raw paths from the "urls" extra; searchImage turns each one into exactly one entry of
     * imageUrls.
     */
    private ArrayList<String> passedImageUrls;
    /**
     * Resolved image paths, index-aligned with preImagesOrder, so the dialogs can trim both lists
     * by the same count.
     */
    private ArrayList<String> imageUrls;
    /**
     * Images in grid order, with "" entries filling every column but the last up to rowCount cells,
     * so each column starts at the top of the grid.
     */
    private ArrayList<String> tempImageUrls;
    /**
     * Created by settingActionBar, so init must call that before getExtraData sets the title text.
     */
    private TextView titleTextView;

    /**
     * Built once in initRecyclerView and read by the adapter on every bind.
     */
    private DisplayImageOptions options;
    private ImageSize targetSize;
    private List<Integer> deletedImagePositions;
    private HashMap<Integer, Integer> selectedImageMap;
    private ZoomRecyclerView recyclerView;
    private String folderName;
    /**
     * Starts true and turns false once a removed or newly-last entry has start 1; while true,
     * deleteImage also strips padding from the column that becomes last.
     */
    private boolean isFirstLeftCount;
    private String absFolderPath;
    private int limit;
    /**
     * Entries of the form "start-end" from the "puzzleOrder" extra, one per image, where end is
     * the image's position inside its column.
     */
    private ArrayList<String> preImagesOrder;
    private boolean isOrder;
    private int maxNum;
    private boolean selectFromSavePath;
    private int showAlbumImageFlag;
    private boolean isVideo;
    private GridLayoutManager mLayoutManager;
    private ImageAdapter imageAdapter;


    /**
     * Shows a confirm dialog; on confirm it deletes the files of every image, empties the lists
     * and returns them to the caller.
     */
    private void clearImage() {
        String message = getResources().getString(R.string.stitch_delete_allimage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each path has its extension swapped, so "/x/p.webp" leads to checks of
                        // /x/p.webp, /x/p.jpg and /x/p.thumbnail.jpg, whatever the stored
                        // extension was.
                        for (int i = 0; i < imageUrls.size(); i++) {
                            String url = imageUrls.get(i);
                            File file = new File(FilenameUtils.removeExtension(url) + ".webp");
                            File jpgFile = new File(FilenameUtils.removeExtension(url) + ".jpg");
                            File thumbnailFile = new File(FilenameUtils.removeExtension(url) + ".thumbnail.jpg");
                            if (jpgFile.exists()) {
                                jpgFile.delete();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            if (thumbnailFile.exists()) {
                                thumbnailFile.delete();
                            }
                        }
                        // Clearing before gotoBack means the caller receives empty lists rather
                        // than paths to deleted files.
                        imageUrls.clear();
                        preImagesOrder.clear();
                        imageAdapter.notifyDataSetChanged();
                        gotoBack();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a confirm dialog that removes the whole last column, meaning the image files, their
     * thumbnails and the matching tail of all three lists.
     */
    private void deleteImage() {

        String message = getResources().getString(R.string.puzzle_column_delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last entry identifies the column to drop; preImagesOrder must be
                        // non-empty here, or get(-1) throws.
                        String latestOrder = preImagesOrder.get(preImagesOrder.size() - 1);
                        int deleteCount = 1;
                        // An entry without "-" counts as a single image.
                        if (latestOrder.contains("-")) {
                            String str[] = latestOrder.split("-");
                            int start = Integer.parseInt(str[0]);
                            if (start == 1) {
                                isFirstLeftCount = false;
                            }
                            int end = Integer.parseInt(str[1]);
                            // The end number of the last entry is taken as the size of the last
                            // column, so 2-1, 2-2, 2-3 gives deleteCount 3.
                            deleteCount = end;
                        }
                        // Walks backwards from the end of imageUrls. Unlike clearImage, the stored
                        // path itself is deleted, and only the thumbnail uses a swapped extension.
                        for (int i = 0; i < deleteCount; i++) {
                            String url = imageUrls.get(imageUrls.size() - i - 1);
                            File file = new File(url);
                            File thumbnailFile = new File(FilenameUtils.removeExtension(url) + ".thumbnail.jpg");
                            if (file.exists()) {
                                file.delete();
                            }
                            if (thumbnailFile.exists()) {
                                thumbnailFile.delete();
                            }
                        }
                        // The last column never carries padding, so the last deleteCount entries
                        // of tempImageUrls are exactly the images being removed.
                        imageUrls.subList(imageUrls.size() - deleteCount, imageUrls.size()).clear();
                        tempImageUrls.subList(tempImageUrls.size() - deleteCount, tempImageUrls.size()).clear();
                        preImagesOrder.subList(preImagesOrder.size() - deleteCount, preImagesOrder.size()).clear();

                        // Only an earlier column carries padding, and it was padded to rowCount
                        // cells, so it holds rowCount - end blanks. With order 1-1, 1-2, 2-1, 2-2,
                        // 2-3 and rowCount 3, tempImageUrls is a, b, "", c, d, e. Deleting column 2
                        // leaves a, b, "", and the range starting at 3 - 3 + 2 = 2 removes the
                        // single blank.
                        if (isFirstLeftCount) {
                            // After the trim this is the entry now last, whose column was padded
                            // when the grid was built.
                            String preLatestOrder = preImagesOrder.get(preImagesOrder.size() - 1);
                            if (preLatestOrder.contains("-")) {
                                String str[] = preLatestOrder.split("-");
                                int start = Integer.parseInt(str[0]);
                                int end = Integer.parseInt(str[1]);
                                // drop the empty placeholders padding the now last column
                                tempImageUrls.subList(tempImageUrls.size() - rowCount + end, tempImageUrls.size()).clear();
                                if (start == 1) {
                                    isFirstLeftCount = false;
                                }
                            }
                        }

                        // The adapter holds tempImageUrls itself, so this refresh shows the
                        // in-place removals.
                        imageAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rounds to four decimals, so 0.151666 becomes round(1516.66) = 1517, which gives 0.1517.
     */
    private float getDoublePosition(double number) {
        return (float) (Math.round(number * 10000) / 10000.00);
    }

    /**
     * Reads the intent extras and fills imageUrls; it relies on initGlobalVar having created
     * imageUrls and on settingActionBar having created titleTextView.
     */
    @SuppressLint("UseSparseArrays")
    private void getExtraData() {
        Intent intent = getIntent();

        passedImageUrls = intent.getStringArrayListExtra("urls");
        // initRecyclerView and both dialogs dereference this list, so the "puzzleOrder" extra must
        // be supplied.
        preImagesOrder = getIntent().getStringArrayListExtra("puzzleOrder");

        searchImage();

        isOrder = intent.getBooleanExtra("isOrder", false);
        // -1 when the caller passes no limit.
        maxNum = intent.getIntExtra("maxNum", -1);
        isVideo = intent.getBooleanExtra("isVideo", false);
        titleTextView.setText(getResources().getString(R.string.stitch_title));
        selectedImageMap = new HashMap<Integer, Integer>();

        if (isOrder) {
            deletedImagePositions = new ArrayList<Integer>();
        }
    }

    /**
     * A fresh listener is made on every bind; every one leads to deleteImage.
     */
    private View.OnClickListener getIconImageViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageViewClickListener();
            }
        };
    }

    /**
     * Returns the current lists with RESULT_OK on each exit path (back key, home, and after
     * clearing all).
     */
    private void gotoBack() {

        Intent backIntent = new Intent();

        backIntent.putExtra("urls", imageUrls);
        backIntent.putExtra("puzzleOrder", preImagesOrder);
        setResult(Activity.RESULT_OK, backIntent);

        finish();
    }

    private void handleImageViewClickListener() {

        deleteImage();
    }

    /**
     * Order matters: the lists and flag come first, then the title view, then intent data, and
     * then the grid, which needs both imageUrls and preImagesOrder.
     */
    private void init() {
        initGlobalVar();
        settingActionBar();
        getExtraData();
        initRecyclerView();
    }


    private void initGlobalVar() {
        passedImageUrls = new ArrayList<>();
        imageUrls = new ArrayList<String>();
        isFirstLeftCount = true;
    }

    /**
     * Derives rowCount from the order entries, builds the padded cell list, sizes cells from the
     * first image and attaches the grid adapter.
     */
    private void initRecyclerView() {

        for (int i = 0; i < preImagesOrder.size(); i++) {
            String order = preImagesOrder.get(i);
            if (order.contains("-")) {
                String endNumStr = order.split("-")[1];
                int endNum = Integer.parseInt(endNumStr);
                // An entry reading "3-4" raises rowCount to 4.
                if (endNum > rowCount) {
                    rowCount = endNum;
                }
            }
        }

        tempImageUrls = new ArrayList<String>();

        // A column ends where the next entry's position is not exactly one higher. Example: 1-1,
        // 1-2, 2-1, 2-2, 2-3 with rowCount 3 turns images a to e into a, b, "", c, d, e. The final
        // entry is never padded.
        for (int i = 0; i < preImagesOrder.size(); ) {
            // The final entry ends the last column and is added without padding.
            if (preImagesOrder.size() == (i + 1)) {
                tempImageUrls.add(imageUrls.get(i));
                i++;
            } else {
                String currentOrder = preImagesOrder.get(i);
                String nextOrder = preImagesOrder.get(i + 1);
                String currentCountStr[] = currentOrder.split("-");
                String nextCountStr[] = nextOrder.split("-");
                int currentEndNum = Integer.parseInt(currentCountStr[1]);
                int nextEndNum = Integer.parseInt(nextCountStr[1]);

                // Only a step of exactly +1 continues a column, so a restart such as 1-3 followed
                // by 2-1 or a gap such as 1-1 followed by 1-3 both close it.
                int diff = nextEndNum - currentEndNum;
                if (diff == 1) {
                    tempImageUrls.add(imageUrls.get(i));
                } else {
                    tempImageUrls.add(imageUrls.get(i));
                    // pad the column with empty cells up to the largest column size
                    int addCount = rowCount - currentEndNum;
                    for (int j = 0; j < addCount; j++) {
                        tempImageUrls.add("");
                    }
                }
                i++;
            }
        }



        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mul_relativeLayout);
        recyclerView = (ZoomRecyclerView) findViewById(R.id.recyclerView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The first image is decoded at full size just to read its dimensions; imageUrls must be
        // non-empty, and decodeFile returns null for a file it cannot decode.
        Bitmap demo = BitmapFactory.decodeFile(imageUrls.get(0));
        DisplayMetrics metric = this.getResources().getDisplayMetrics();
        double apphigh = 60.0;
        float displayDen = this.getResources().getDisplayMetrics().density;
        // Ratio of the image height to the screen height less 60 dp; viewHeight then scales images
        // so rowCount of them fill that height. Example: height 4000 on a 2000 px screen at density
        // 3 gives 4000 / 1820 = 2.1978, and with rowCount 3, 1 / 6.5934 = 0.1517, so each cell is
        // about 607 px tall.
        float itemScale = getDoublePosition((demo.getHeight() / (metric.heightPixels - displayDen * apphigh)));
        float viewHeight = getDoublePosition(1.0F / (itemScale * rowCount));

        // Every image loads at the first image's size times viewHeight, whatever its own size is.
        targetSize = new ImageSize(demo.getWidth(), demo.getHeight()).scale(viewHeight);

        // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha, and EXACTLY scales to the
        // target size.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        imageAdapter = new ImageAdapter(tempImageUrls);
        // In a horizontal grid the span count is the number of rows, so each run of rowCount entries
        // forms one vertical column.
        mLayoutManager = new GridLayoutManager(this, rowCount, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setEnableScale(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(imageAdapter);

    }


    /**
     * Keeps a path whose file exists; otherwise it drops the last four characters and appends
     * ".webp", so "/a/b.jpg" becomes "/a/b.webp". The new path is not checked for existence.
     */
    private void searchImage() {

        for (int i = 0; i < passedImageUrls.size(); i++) {

            String imageUrl = passedImageUrls.get(i);

            File file = new File(imageUrl);
            if (file.exists()) {
                imageUrls.add(imageUrl);
            } else {
                String thumUrl = imageUrl.substring(0, imageUrl.length() - 4);
                String webpUrl = thumUrl + ".webp";

                imageUrls.add(webpUrl);
            }
        }
    }

    /**
     * Back returns the edited lists as a result instead of plain cancelling.
     */
    @Override
    public void onBackPressed() {

        gotoBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulcol_stich_photo);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.puzzle_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_clear) {
            clearImage();
        } else if (id == android.R.id.home) {
            gotoBack();
        }
        return true;
    }

    @Override
    public void settingActionBar() {

        titleTextView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The title text depends on selectFromSavePath and absFolderPath, and the centred custom
        // view shows the stitch title set later in getExtraData.
        if (selectFromSavePath == true && StringUtils.isNotEmpty(absFolderPath)) {
            actionBar.setTitle(getResources().getString(R.string.back));
        } else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }

        actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    /**
     * Binds the padded cell list to image cells; only the final cell offers the column delete
     * control.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        /**
         * The initial list is replaced by the constructor argument, so the adapter works on the
         * activity's tempImageUrls rather than a copy.
         */
        private ArrayList<String> mList = new ArrayList<>();
        private Context mContext;

        public ImageAdapter(ArrayList<String> list) {
            this.mList = list;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        @Override
        public void onBindViewHolder(ImageAdapter.MyViewHolder holder, final int position) {

            ImageLoader.getInstance().displayImage("file://"+mList.get(position), new ImageViewAware(holder.imageView), options, targetSize, null, null);
            holder.checkOffTextView.setOnClickListener(getIconImageViewClickListener());

            // Only the last cell shows the control, yet tapping it removes the entire last column,
            // not just that image.
            if (position == mList.size() - 1) {
                holder.checkOffTextView.setVisibility(View.VISIBLE);
            } else {
                holder.checkOffTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.stitchphoto_item, parent, false);

            return new MyViewHolder(view);
        }

        /**
         * mTvLabel is looked up but never set during binding; only imageView and checkOffTextView
         * are used.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvLabel;
            public ImageView imageView;
            public TextView checkOffTextView;

            public MyViewHolder(View view) {
                super(view);
                mTvLabel = (TextView) view.findViewById(R.id.check_on_textview);
                imageView = (ImageView) view.findViewById(R.id.icon_imageview);
                checkOffTextView = (TextView) view.findViewById(R.id.check_off_textview);
            }

        }
    }


}
