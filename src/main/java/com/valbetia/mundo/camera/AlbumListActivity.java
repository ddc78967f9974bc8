/*
 * Lists the device's image folders from the media store and returns the one the user taps to the
 * activity that started this one. loadAlbums reads every external image newest first, groups the
 * images by parent directory in folderMap, and hands the groups to the adapter in the map's
 * insertion order. Each row shows a folder's first-seen image and its count, and
 * ListViewJsonHolder loads the thumbnails asynchronously. Tapping a row finishes with RESULT_OK
 * and the folder's path, name and count, while the cancel menu item and Back finish with
 * RESULT_CANCELED.
 */
package com.valbetia.mundo.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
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

import com.google.gson.JsonObject;
import com.brarara.core.LabaActivity;
import com.brarara.common.JsonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valbetia.mundo.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlbumListActivity extends LabaActivity {

	private ListView listView;
	private ListViewAdapter adapter;
	private DisplayImageOptions displayOptions;
	private ImageSize imageSize;
	
	// 保存图片文件夹列表的Map
    private Map<String, JsonObject> folderMap = new LinkedHashMap<String, JsonObject>();
    
    /**
     * Read from the launching intent (-1 when absent) and only echoed back in the result.
     */
    private int maxNum;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		
		Intent intent = getIntent();
		maxNum = intent.getIntExtra("maxNum", -1);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ListViewAdapter(this);
		
		// Thumbnails are decoded near 200x200, memory-cached only.
		imageSize = new ImageSize(200, 200);
		displayOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisk(false)
				.cacheInMemory(true)
				.build();
		
		loadAlbums();
		
		settingActionBar();
	}
	
	@Override
	protected void settingActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater inflator = getLayoutInflater();
		TextView titleTextView = (TextView) inflator.inflate(R.layout.actionbar_title_textview, null);
		titleTextView.setText(R.string.albumlist_activity_label);
		actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
	}
	
	// 加载图片
    private void loadAlbums() {
        String[] projection = {
        		MediaStore.Images.ImageColumns.DATA,
        		MediaStore.Images.ImageColumns.DISPLAY_NAME, 
        		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        		MediaStore.Images.ImageColumns._ID,
        };
        Cursor cursor =
            getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null, 
                    null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // An empty or null cursor leaves folderMap empty, so the list shows no rows.
        if (null != cursor && cursor.moveToFirst()) {
        	int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        	int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
            	String path = cursor.getString(dataColumnIndex);
            	String bucket = cursor.getString(bucketIndex);
            	String folderName = getParentDirectory(path);
            	
            	// True only on the first row, so the recent-images entry is inserted first and
            	// uses the newest image as its cover; its count is fixed at 100 and it carries no
            	// "absFolder".
            	if(folderMap.isEmpty()) {
            		JsonObject data = new JsonObject();
                	data.addProperty("path", path);
                	data.addProperty("folder", "最近图片");
                	data.addProperty("count", 100);
                	folderMap.put("最近图片", data);
            	}
            	
            	// A folder's "path" is set only when the entry is created, so with the DESC sort
            	// it stays that folder's newest image. Each later image in the same folder only
            	// adds one to "count".
            	if(folderMap.containsKey(folderName)) {
            		JsonObject data = folderMap.get(folderName);
            		int cnt = data.get("count").getAsInt();
            		data.addProperty("count", cnt + 1);
                	folderMap.put(folderName, data);
            	} else {
            		JsonObject data = new JsonObject();
                	data.addProperty("path", path);
                	data.addProperty("folder", bucket);
                	// The first image in the folder starts the count at 1.
                	data.addProperty("count", 1);// 给个基数
                	data.addProperty("absFolder", folderName);
                	folderMap.put(folderName, data);
            	}
            } while(cursor.moveToNext());
        }
        if (cursor !=null) {
        	cursor.close();
        }
        for(String key : folderMap.keySet()) {
        	JsonObject obj = folderMap.get(key);
        	adapter.add(obj);
        }

        listView.setAdapter(adapter);
        // 设置OnItemClickListener
        listView.setOnItemClickListener((parent, view, position, id) -> onFolderSelected(parent, view, position, id));
	}
    
    /**
     * Positions match the adapter, which was filled from folderMap in order, so position 0 is the
     * recent-images entry.
     */
    final void onFolderSelected(AdapterView arg0, View arg1, int position, long arg3) {
    	JsonObject values = adapter.getItem(position);
    	
    	String absFolderPath = JsonUtil.jsonElementToString(values.get("absFolder"));
    	String folderName = JsonUtil.jsonElementToString(values.get("folder"));
    	int limit = JsonUtil.jsonElementToInteger(values.get("count"));
        // 返回当前选中的图片目录路径
        Intent intent = new Intent();
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("selectedPhotoFolderPath", absFolderPath);
        intent.putExtra("selectedPhotoFolder", folderName);
        intent.putExtra("selectedPhotoLimit", limit);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    //获取父目录  
    private String getParentDirectory(String path) {  
        //是否以分隔符/结尾  
        boolean endsWithSeparator = path.endsWith(File.separator);  
        //搜索最后一个/字符的位置  
        int separatorIndex = path.lastIndexOf(File.separatorChar, endsWithSeparator ? (path.length() - 2) : (path.length() - 1));  
        // For "/sdcard/DCIM/a.jpg" the last separator is at index 12, giving "/sdcard/DCIM". A
        // trailing slash starts the search one character earlier, so "/x/y/" gives "/x".
        return path.substring(0, separatorIndex);  
    }
    
    /**
     * Rows are inflated from album_list_row and reused: the holder is built once per new row and
     * kept in the row's tag.
     */
    private class ListViewAdapter extends ArrayAdapter<JsonObject> {

    	private Activity activity;
    	
		public ListViewAdapter(Activity a) {
			super(a, R.layout.album_list_row);
			this.activity = a;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewJsonHolder holder = null;
			View row = convertView;
			if(row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.album_list_row, parent, false);
				
				holder = new ListViewJsonHolder(activity, row);
				row.setTag(holder);
			} else {
				holder = (ListViewJsonHolder) row.getTag();
			}
			
			// Clears the previous bitmap before the async load, so a reused row does not show
			// another folder's cover while loading.
			holder.resetViewHolder();
			
			JsonObject data = (JsonObject) getItem(position);
			holder.populateFrom(data);
			
			return row;
		}
    }
    
    /**
     * Binds one row's icon and title. The icon's tag holds the URI it is currently meant to show.
     */
    private class ListViewJsonHolder {
		private ImageView icon;
		private TextView title;
		
		public ListViewJsonHolder(Activity activity, View row) {
			icon = (ImageView) row.findViewById(R.id.icon);
			title = (TextView) row.findViewById(R.id.text);
		}
		
		public void populateFrom(JsonObject data) {
			String path = data.get("path").getAsString();
			String folder = data.get("folder").getAsString();
			// getAsString renders the numeric count as text, for example 5 becomes "5".
			String cnt = data.get("count").getAsString();
			
			String imageUri = "file://" + path;// from Files
			icon.setTag(imageUri);
			ImageLoader.getInstance().loadImage(imageUri, imageSize, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The row may have been reused for another folder before the load ends; the
					// bitmap is set only if the tag still names this URI.
					if (imageUri.equals(icon.getTag())) {
						icon.setImageBitmap(loadedImage);
					}
				}
			});

			title.setText(folder + " (" + cnt + ")");
		}
		
		public void resetViewHolder() {
			icon.setImageDrawable(null);
		}
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cancle, menu);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_cancle) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Returns true for every item, including ones other than cancel.
		return true;
	}
    
    @Override
    public void onBackPressed() {
    	setResult(RESULT_CANCELED);
		finish();
    }
}
