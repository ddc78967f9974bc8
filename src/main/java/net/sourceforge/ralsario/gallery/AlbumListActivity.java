/*
 * Lists the device's image or video folders and returns the one the user taps to the calling
 * activity. onCreate reads the maxNum and isVideo extras, then runs either searchImage or
 * searchVideo. Each search queries MediaStore newest first, groups rows by parent directory in the
 * shared map, copies the entries into the adapter and attaches a click listener. Rows are drawn by
 * ListViewAdapter through a ListViewJsonHolder, which loads a thumbnail of the folder's newest
 * file with ImageLoader. A tap finishes with RESULT_OK and the folder's path, name and count; the
 * cancel menu item and Back finish with RESULT_CANCELED.
 */
package net.sourceforge.ralsario.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.ralsario.R;

public class AlbumListActivity extends LabaActivity {

    /**
     * Decode size for every row thumbnail, read in ListViewJsonHolder.populateFrom; onCreate
     * assigns it before either search fills the adapter.
     */
    private ImageSize targetSize;
    private DisplayImageOptions options;
    /**
     * Folder entries keyed by parent directory path. LinkedHashMap keeps insertion order, so the
     * recent pseudo-album comes first, then folders in the order of their newest file.
     */
    private Map<String, JsonObject> map = new LinkedHashMap<String, JsonObject>();

    private ListView listView;
    private ListViewAdapter listViewAdapter;
    private boolean isVideo;
    /**
     * Given by the caller and handed back unchanged in the result intent.
     */
    private int maxNum;

    public AlbumListActivity() {
        super();
    }

    @Override
    public void settingActionBar() {
        // Hides the default title and home affordances and shows a centered custom TextView
        // instead.
        ActionBar bar = getSupportActionBar();
        bar.setTitle("");
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        TextView title = (TextView)getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);
        title.setText(R.string.albumlist_activity_label);

        bar.setCustomView(title, new ActionBar.LayoutParams(Gravity.CENTER));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, returns true, so selections never reach the superclass.
        if (item.getItemId() == R.id.action_cancle) {
            // No data is returned.
            setResult(RESULT_CANCELED);
            AlbumListActivity.this.finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_album_list);

        Intent intent = getIntent();
        // Defaults to -1 when the caller sends no limit.
        maxNum = intent.getIntExtra("maxNum", -1);

        listView = (ListView) findViewById(R.id.listView);
        listViewAdapter = new ListViewAdapter(this);

        targetSize = new ImageSize(100, 100);
        options = new DisplayImageOptions.Builder()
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

        // Decides which single query runs, so the map only ever holds one media type.
        isVideo = intent.getBooleanExtra("isVideo", false);

        if (isVideo) {
            searchVideo();
        } else {
            searchImage();
        }
        settingActionBar();
    }

    /**
     * Adapter over the folder JsonObjects; the item order is the map's insertion order.
     */
    public class ListViewAdapter extends ArrayAdapter<JsonObject>{
        private Activity activity;

        public ListViewAdapter(Activity activity) {
            super(activity, R.layout.album_list_row);
            this.activity = activity;
        }

        @Override
        public android.view.View getView ( int position, android.view.View convertView, ViewGroup parent) {
            ListViewJsonHolder holder;
            android.view.View rowView = convertView;
            // A new row is inflated only when there is no recycled view; the holder is kept in the
            // row's tag so findViewById runs once per inflated row.
            if (rowView == null) {

                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.album_list_row, parent, false);

                holder = new ListViewJsonHolder(activity, rowView);
                rowView.setTag(holder);
            } else {
                holder = (ListViewJsonHolder) rowView.getTag();
            }
            // Clearing the icon first stops a recycled row from showing the previous folder's
            // thumbnail while the new one loads.
            holder.resetViewHolder();
            holder.populateFrom(getItem(position));
            return rowView;
        }
    }

    public class ListViewJsonHolder {
        private TextView textView = null;
        private ImageView iconView = null;

        public ListViewJsonHolder(Activity activity, android.view.View row) {
            iconView = (ImageView) row.findViewById(R.id.icon);
            textView = (TextView) row.findViewById(R.id.text);
        }

        /**
         * Needs the path, folder and count properties; count is stored as a number and Gson
         * returns it here as its string form.
         */
        public void populateFrom(JsonObject bean) {
            String path = bean.get("path").getAsString();
            String folder = bean.get("folder").getAsString();
            String count = bean.get("count").getAsString();

            // MediaStore gives an absolute file path, so the file scheme makes ImageLoader read it
            // from disk.
            String uri = "file://" + path;

            // Empty or failed loads fall back to the share_photo_placeholder drawable.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.share_photo_placeholder)
                    .showImageOnFail(R.drawable.share_photo_placeholder)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(uri, new ImageViewAware(iconView), options,
                    targetSize, null, null);
            textView.setText(folder + " (" + count + ")");
        }

        public void resetViewHolder() {
            iconView.setImageDrawable(null);
        }
    }

    /**
     * Result for an image folder.
     */
    private void returnSelectedAlbum (AdapterView<?> parent, View view, int position, long id) {
        // Image variant: the tapped position indexes the adapter, which matches the map order. The
        // result carries the folder data, maxNum and isVideo. The recent pseudo-album row has no
        // absFolder property.
        JsonObject item = listViewAdapter.getItem(position);
        String absFolderPath = JsonUtil.jsonElementToString(item.get("absFolder"));
        String folderName = JsonUtil.jsonElementToString(item.get("folder"));
        int photoLimit = JsonUtil.jsonElementToInteger(item.get("count"));
        Intent intent = new Intent();
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("selectedPhotoFolderPath", absFolderPath);
        intent.putExtra("selectedPhotoFolder", folderName);
        intent.putExtra("selectedPhotoLimit", photoLimit);
        intent.putExtra("isVideo", isVideo);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Video variant: it returns the same extras as the image variant, except that isVideo is not
     * included.
     */
    private void returnSelectedFolder (AdapterView<?> parent, View view, int position, long id) {
        JsonObject item = listViewAdapter.getItem(position);
        String absFolderPath = JsonUtil.jsonElementToString(item.get("absFolder"));
        String folderName = JsonUtil.jsonElementToString(item.get("folder"));
        int photoLimit = JsonUtil.jsonElementToInteger(item.get("count"));
        Intent intent = new Intent();
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("selectedPhotoFolderPath", absFolderPath);
        intent.putExtra("selectedPhotoFolder", folderName);
        intent.putExtra("selectedPhotoLimit", photoLimit);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed () {
        setResult(RESULT_CANCELED);
        AlbumListActivity.this.finish();
    }

    private String getParentDirPath(String currentPath) {
        // Drops a trailing separator before searching, e.g. "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM" and "/sdcard/DCIM/" gives "/sdcard". The path must contain a separator
        // before its last character, or lastIndexOf returns -1 and substring throws.
        boolean isDir = currentPath.endsWith(File.separator);
        return currentPath.substring(0, currentPath.lastIndexOf(File.separatorChar, isDir ? currentPath.length() - 2 : currentPath.length() - 1));
    }

    private void searchImage() {
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID};

        // The DATE_TAKEN DESC order makes the first row the newest image, and it also makes each
        // folder's first row that folder's newest image.
        Cursor cursor = this.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            // Column indices are resolved once, before the loop.
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int folderColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = cursor.getString(dataColumn);
                String folder = cursor.getString(folderColumn);
                String parentDirPath = getParentDirPath(path);

                // This runs on the first row only. It adds the recent pseudo-album, which uses the
                // newest image as its thumbnail and a fixed count of 100. It is keyed by the
                // localized label rather than by a path.
                if (map.isEmpty()) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("path", path);
                    obj.addProperty("folder", getResources().getString(R.string.my_recnet_photos));
                    obj.addProperty("count", 100);
                    map.put(getResources().getString(R.string.my_recnet_photos), obj);
                }

                // A folder already seen only has its count raised. The put stores back the same
                // object.
                if (map.containsKey(parentDirPath)) {
                    JsonObject obj = map.get(parentDirPath);
                    int count = obj.get("count").getAsInt() + 1;
                    obj.addProperty("count", count);
                    map.put(parentDirPath, obj);
                } else {
                    // The first row seen for a folder fixes its thumbnail path and display name;
                    // absFolder holds the directory that is returned on selection.
                    JsonObject obj = new JsonObject();
                    obj.addProperty("path", path);
                    obj.addProperty("folder", folder);
                    obj.addProperty("count", 1);
                    obj.addProperty("absFolder", parentDirPath);
                    map.put(parentDirPath, obj);
                }

            } while (cursor.moveToNext());
        }

        // The cursor is closed even when it returned no rows; in that case the map and the list
        // stay empty.
        if (cursor != null) {
            cursor.close();
        }

        // Copies the entries into the adapter in insertion order, recent pseudo-album first.
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            JsonObject obj = map.get(iterator.next());
            listViewAdapter.add(obj);
        }

        listView.setAdapter(listViewAdapter);
        // Image rows return through returnSelectedAlbum.
        listView.setOnItemClickListener((parent, view, position, id) -> returnSelectedAlbum(parent, view, position, id));
    }

    private void searchVideo() {
        String[] proj = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID};

        // Same grouping as searchImage, but over the video table, with the newest video first.
        Cursor cursor = this.getContentResolver().query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int folderColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = cursor.getString(dataColumn);
                String folder = cursor.getString(folderColumn);
                String parentDirPath = getParentDirPath(path);

                // On the first video row only, the recent pseudo-album is added with the same
                // label and the fixed count of 100.
                if (map.isEmpty()) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("path", path);
                    obj.addProperty("folder", getResources().getString(R.string.my_recnet_photos));
                    obj.addProperty("count", 100);
                    map.put(getResources().getString(R.string.my_recnet_photos), obj);
                }

                // A folder already seen only has its count raised.
                if (map.containsKey(parentDirPath)) {
                    JsonObject obj = map.get(parentDirPath);
                    int count = obj.get("count").getAsInt() + 1;
                    obj.addProperty("count", count);
                    map.put(parentDirPath, obj);
                } else {
                    // The newest video of a new folder becomes its thumbnail path.
                    JsonObject obj = new JsonObject();
                    obj.addProperty("path", path);
                    obj.addProperty("folder", folder);
                    obj.addProperty("count", 1);
                    obj.addProperty("absFolder", parentDirPath);
                    map.put(parentDirPath, obj);
                }

            } while (cursor.moveToNext());
        }

        // The cursor is closed whether or not the query returned rows.
        if (cursor != null) {
            cursor.close();
        }

        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            JsonObject obj = map.get(iterator.next());
            listViewAdapter.add(obj);
        }

        listView.setAdapter(listViewAdapter);
        // Video rows return through returnSelectedFolder, which does not include isVideo in the
        // result.
        listView.setOnItemClickListener((parent, view, position, id) -> returnSelectedFolder(parent, view, position, id));
    }
}
