/*
 * Shows a swipeable full-screen preview of images and .mp4/.mp3 entries, lets the user tick pages,
 * and returns the ticked paths to the caller. onCreate reads the intent extras, builds the custom
 * action bar and seeds the selection from the "urls" extra. It then calls initPagerView, which
 * builds one view per item, either from a folder listing or from the "pre_images" list, and hands
 * them to ImagePagerAdapter. selectedImageMap, keyed by pager position, is the shared state: page
 * changes read it to show the tick, the check tap toggles it, and getCheckedItems turns it back
 * into paths when a close, home or OK control finishes the activity.
 */
package net.sourceforge.ralsario.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class PreviewImageActivity extends LabaActivity {
    /**
     * Selected pager positions; key and value are always the same position, so only the key set
     * matters, and its size is the count shown on the OK button.
     */
    private HashMap<Integer, Integer> selectedImageMap;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page views in pager order; each view's tag holds the file path or URL that the adapter later
     * loads from.
     */
    private List<ImageView> listViews;
    private ArrayList<String> preImages;
    /**
     * Page count, read from the adapter once initPagerView has run and used in the "n/total"
     * title.
     */
    private int total;
    private int imagePosition;
    private String imageSaveFolder;
    private TextView titleTextView;
    private TextView checkOnTextView;
    private TextView checkOffTextView;
    private Button btnOk;
    private RelativeLayout docker;
    private ImageSize targetSize;
    private DisplayImageOptions options;
    private boolean onlineUrl;
    private boolean isVideo;
    private ArrayList<String> selectedItems;
    private boolean imageGallery;
    /**
     * Non-zero lets folder mode show files ending in _album.jpg or _album.webp, which are
     * otherwise skipped.
     */
    private int showAlbumImageFlag = 0;
    /**
     * -1, the default when the extra is absent, means there is no selection limit.
     */
    private int maxNum;

    private View.OnClickListener btnOkOnClickListener() {
        return v -> onOkClicked(v);
    }

    /**
     * In picker mode, with no folder, this returns the checked paths plus finish=true, so the
     * caller can tell OK apart from the close controls, which send only "urls". In folder mode it
     * closes without setting a result.
     */
    private void onOkClicked(View v) {
        if (StringUtils.isEmpty(imageSaveFolder)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("urls", getCheckedItems());
            resultIntent.putExtra("finish",true);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Toggles the current page in the selection. With maxNum 3 and three pages picked, tapping an
     * unpicked page only shows the limit toast, while tapping a picked page still removes it,
     * because the limit is checked only when adding.
     */
    private void changeItemStatus() {
        int number = selectedImageMap.size();
        int currentItem = mPager.getCurrentItem();
        boolean contains = selectedImageMap.containsKey(currentItem);
        if ((maxNum != -1 && selectedImageMap.size() >= maxNum) && contains == false) {
            Toast.makeText(this, Phrase.from(this, R.string.msg_selected_photo_limit).put("maxnum", maxNum).format().toString(), Toast.LENGTH_SHORT).show();
        } else {
            if (contains) {
                this.checkOnTextView.setVisibility(View.GONE);
                this.checkOffTextView.setVisibility(View.VISIBLE);
                selectedImageMap.remove(currentItem);
            } else {
                this.checkOnTextView.setVisibility(View.VISIBLE);
                this.checkOffTextView.setVisibility(View.GONE);
                selectedImageMap.put(currentItem, currentItem);
            }
            // The label carries the count only when it is non-zero, e.g. two picks give "label(2)"
            // and an empty selection gives the bare label.
            number = selectedImageMap.size();
            if (number == 0) {
                btnOk.setText(getResources().getString(R.string.button_confirm_preview));
            } else {
                String sends = getResources().getString(R.string.button_confirm_preview) + "("
                        + number + ")";
                btnOk.setText(sends);
            }

            // Gallery mode hides both tick views after every toggle, so the change is not shown on
            // screen.
            if (imageGallery) {
                this.checkOnTextView.setVisibility(View.GONE);
                this.checkOffTextView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    private View.OnClickListener checkTextViewClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeItemStatus();
            }
        };
    }

    private ViewPager.OnPageChangeListener getPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Positions are zero-based, so position 0 of 5 pages reads "1/5"; the tick is then
                // refreshed for the new page.
                titleTextView.setText((arg0 + 1) + "/" + total);
                setItemStatus();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
    }

    /**
     * Fills listViews from the folder or from preImages, then creates the adapter and wires the OK
     * and page listeners. onCreate reads the page count right after this call, so it must run
     * before total is set.
     */
    private void initPagerView() {
        if (StringUtils.isNotEmpty(imageSaveFolder)) {
            List<File> files = new ArrayList<>(FileUtils.listFiles(new File(imageSaveFolder), new String[]{"jpg", "webp"}, false));
            // Reverses the order in which FileUtils listed the files.
            Collections.reverse(files);
            for (File file : files) {
                ImageView imageView;
                String fileString = file.getAbsolutePath();
                // Skips .thumbnail.jpg files, album files unless showAlbumImageFlag is non-zero,
                // and any .webp whose same-named .jpg exists, so each picture appears once; e.g.
                // "p.webp" is dropped when "p.jpg" is present.
                if(StringUtils.isNotEmpty(fileString) && !fileString.endsWith(".thumbnail.jpg") && !(((fileString.endsWith("_album.jpg") || fileString.endsWith("_album.webp")) && showAlbumImageFlag == 0)) && !(fileString.endsWith("webp") && new File(FilenameUtils.removeExtension(fileString)+".jpg").exists())) {
                    imageView = new ImageViewTouch(this, null);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setTag(fileString);
                    listViews.add(imageView);
                }
            }
        } else {
            for (String image : preImages) {
                ImageView imageView;
                // Media entries get a plain ImageView, while images get the zoomable
                // ImageViewTouch.
                if (image.endsWith(".mp4") || image.endsWith(".mp3")) {
                    imageView = new ImageView(this);
                } else {
                    imageView = new ImageViewTouch(this, null);
                }
                File file = new File(image);
                // Online URLs skip the existence check, since they are not local files.
                if (file.exists() || onlineUrl) {
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setTag(image);
                } else {
                    // A missing local file is swapped for its .webp sibling by replacing the last
                    // four characters, e.g. "/a/p.jpg" becomes "/a/p.webp"; this expects a
                    // four-character extension such as ".jpg".
                    image = image.substring(0, image.length() - 4) + ".webp";
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setTag(image);
                }
                listViews.add(imageView);
            }
        }

        // Looks up the same pager view that onCreate already found.
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new ImagePagerAdapter(listViews);
        mPager.setAdapter(mPagerAdapter);
        btnOk.setOnClickListener(btnOkOnClickListener());
        // The listener is attached before onCreate calls setCurrentItem, so moving to the start
        // position fires onPageSelected, which updates the title and the tick.
        mPager.setOnPageChangeListener(getPagerChangeListener());
    }

    /**
     * Shows the tick on or off for the current page from selectedImageMap; gallery mode hides both
     * views whatever the state.
     */
    private void setItemStatus() {
        int index = mPager.getCurrentItem();
        if (selectedImageMap.containsKey(index)) {
            checkOnTextView.setVisibility(View.VISIBLE);
            checkOffTextView.setVisibility(View.GONE);
        } else {
            checkOnTextView.setVisibility(View.GONE);
            checkOffTextView.setVisibility(View.VISIBLE);
        }

        if (imageGallery) {
            checkOnTextView.setVisibility(View.GONE);
            checkOffTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Result order follows the HashMap's key iteration, not the order in which pages were picked;
     * an empty selection yields an empty list.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> checkedItems = new ArrayList<String>();
        // Keys are pager positions. In the pre_images branch each entry adds exactly one view, so
        // position i is preImages index i and maps back to that path here. In folder mode the
        // page's view carries its path as its tag.
        for (int i : selectedImageMap.keySet()) {
            checkedItems.add(preImages != null ? preImages.get(i) : listViews.get(i).getTag().toString());
        }
        return checkedItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        // Must come first, because it finds the title and tick views that setItemStatus and the
        // title update below use.
        settingActionBar();
        mPager = (HackyViewPager) findViewById(R.id.view_pager);
        imageSaveFolder = getIntent().getStringExtra("imageSaveFolder");
        maxNum = getIntent().getIntExtra("maxNum", -1);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        showAlbumImageFlag = getIntent().getIntExtra("showAlbumImageFlag",0);
        onlineUrl = getIntent().getBooleanExtra("onlineUrl", false);
        imageGallery = getIntent().getBooleanExtra("imageGallery", false);
        listViews = new ArrayList<>();
        selectedImageMap = new HashMap<Integer, Integer>();
        btnOk = (Button) findViewById(R.id.btn_ok);
        docker = (RelativeLayout) findViewById(R.id.docker);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The target size is the full display in pixels, so ImageLoader decodes each image close
        // to screen resolution.
        targetSize = new ImageSize(dm.widthPixels,dm.heightPixels);

        // Shows a placeholder for empty or failed URIs and caches in memory and on disk. It
        // follows EXIF orientation and downsamples by powers of two toward targetSize. RGB_565
        // takes 2 bytes per pixel instead of 4. The Handler is created on the main thread, so
        // display callbacks run there.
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
        preImages = getIntent().getStringArrayListExtra("pre_images");
        imagePosition = getIntent().getIntExtra("position_images", 0);
        selectedItems = getIntent().getStringArrayListExtra("urls");
        // Marks each preImages index whose path appears in "urls", so a path listed twice in
        // preImages is marked at both positions.
        if (preImages != null && selectedItems != null) {
            for (int index = 0; index < preImages.size(); index++) {
                String image = preImages.get(index);
                if (selectedItems.contains(image)) {
                    selectedImageMap.put(index, index);
                }

            }
        }

        // The pager has no adapter yet, so this reflects position 0; the start page's state comes
        // from onPageSelected once setCurrentItem runs.
        setItemStatus();

        // Picker mode shows the count even when it is zero, e.g. "label(0)", while folder mode
        // shows the bare label.
        if (StringUtils.isEmpty(imageSaveFolder)) {
            int number = selectedImageMap.size();
            String sends = getResources().getString(R.string.button_confirm_preview) + "("
                    + number + ")";
            btnOk.setText(sends);
        } else {
            btnOk.setText(getResources().getString(R.string.button_confirm_preview));
        }

        // Gallery mode hides the bottom bar that holds the OK button.
        if (imageGallery) {
            docker.setVisibility(View.GONE);
        }

        initPagerView();
        total = mPagerAdapter.getCount();
        mPager.setCurrentItem(imagePosition);
        // Set directly because onPageSelected does not fire when imagePosition is 0, the pager's
        // current position.
        this.titleTextView.setText((imagePosition + 1) + "/" + total);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns the current selection like the close buttons; true is returned for every
        // item, so no menu event goes further.
        if (item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("urls", getCheckedItems());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return true;
    }

    @Override
    public void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.my_photo));
        // Force Hide original Actionbar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Actionbar custom view set.
        View cv = getLayoutInflater().inflate(R.layout.preview_actionbar_custom_view, null);
        // The wrapper, not the tick views themselves, takes the tap, so one listener serves both
        // the on and off states.
        View checkWrapperFramelayout = cv.findViewById(R.id.check_wrapper_framelayout);

        ImageButton mClose = (ImageButton) cv.findViewById(R.id.close_imagebutton);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("urls", getCheckedItems());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        this.titleTextView = (TextView) cv.findViewById(R.id.title_textview);
        this.checkOnTextView = (TextView) cv.findViewById(R.id.check_on_textview);
        this.checkOffTextView = (TextView) cv.findViewById(R.id.check_off_textview);

        cv.findViewById(R.id.close_wrapper_framelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("urls", getCheckedItems());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        checkWrapperFramelayout.setOnClickListener(checkTextViewClick());
        actionBar.setCustomView(cv, new ActionBar.LayoutParams(Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }


    /**
     * Serves prebuilt views, and each page object is the ImageView itself, which isViewFromObject
     * relies on.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private List<ImageView> views;

        public ImagePagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        /**
         * Acts only on .mp4 and .mp3 URIs; tapping an image page leaves it unchanged.
         */
        private void playMedia(String uri, View v) {
            try {
                if (uri.endsWith(".mp4")) {

                    Uri data = contentUri(uri);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(data, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                } else if (uri.endsWith(".mp3")) {
                    Uri data = contentUri(uri);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(data, "audio/mp3");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // no application can play this file
            }
        }

        // A local file is handed to the player through the app's FileProvider, as a file:// uri
        // may not leave the app.
        private Uri contentUri(String uri) {
            Uri data = Uri.parse(uri);
            if ("file".equals(data.getScheme())) {
                return FileProvider.getUriForFile(PreviewImageActivity.this, "com.brarara.wcs.provider", new File(data.getPath()));
            }
            return data;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Ignores positions past the end of the list.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = views.get(position);
            String uri = !URLUtil.isHttpsUrl(imageView.getTag().toString()) && !URLUtil.isHttpUrl(imageView.getTag().toString()) ? "file://" + imageView.getTag() : imageView.getTag().toString();

            // An .mp3 has no picture to decode, so it shows the audio drawable at its natural
            // size; everything else, .mp4 entries included, goes through ImageLoader.
            if (uri.endsWith(".mp3")) {
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.drawable.bg_audio);
            } else {
                ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options, targetSize, null, null);
            }

            // Copied into an effectively final local so the lambda can capture it.
            String uriFinal = uri;
            imageView.setOnClickListener(v -> playMedia(uriFinal, v));

            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so all pages are recreated.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the view it adds.
            return arg0 == arg1;
        }
    }
}
