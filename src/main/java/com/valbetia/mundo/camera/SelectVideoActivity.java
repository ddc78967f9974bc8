/*
 * Lets the user pick videos from the device's MediaStore in a three-column grid and returns their
 * file paths to the caller. initAll wires up the action bar, the intent extras and the dock
 * buttons, then loads every external video path into a list that the adapter shares. Each cell's
 * holder toggles its position in checkedPositions (position to order number), enforces maxNum, and
 * reuses freed numbers in ordered mode; the OK button's count follows the map's size. OK, back,
 * home and an accepted preview all return the checked paths, sorted by order number, under
 * "resultSelectedImages". Single-select mode returns as soon as one cell is tapped.
 */
package com.valbetia.mundo.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.brarara.core.LabaActivity;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.squareup.phrase.Phrase;
import com.valbetia.mundo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class SelectVideoActivity extends LabaActivity {
    /**
     * When maxNum equals this value, tapping a cell returns at once and the dock with its buttons
     * is hidden.
     */
    private static final int singleSelectLimit = 1;
    private static final int noSelectLimit = 0;
    /**
     * Filled by loadVideos. The adapter holds this same list object, so paths appended here appear
     * in the grid once notifyDataSetChanged runs.
     */
    private ArrayList<String> videoPaths;

    private String selectedFolderPath;
    private String selectedFolder;
    private TextView titleView;
    private int itemWidth;
    private int photoLimit;
    /**
     * Selection cap read from "maxNum". The default -1 turns off the limit check in
     * selectPosition, and 1 switches on single-select.
     */
    private int maxNum;

    private View dockerView;
    private Button previewButton;
    private Button okButton;

    private ImageAdapter adapter;
    /**
     * Maps grid position to its order number, and a position counts as selected exactly when it is
     * a key. It is created in readIntentExtras, so it must exist before the grid binds any cell.
     */
    private HashMap<Integer, Integer> checkedPositions;
    //flag of order number
    private boolean isOrdered;

    private DisplayImageOptions displayOptions;
    private ImageSize imageSize;
    //order numbers freed by deselection, reused before new ones
    private List<Integer> freeOrderNumbers;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_select_photo );
        initAll();
    }


    @Override
    protected void settingActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled( true );
        actionbar.setDisplayShowHomeEnabled( false );
        actionbar.setDisplayHomeAsUpEnabled( true );
        actionbar.setTitle( R.string.albumlist_activity_label );
        LayoutInflater inflater = this.getLayoutInflater();
        titleView = (TextView) inflater.inflate( R.layout.actionbar_title_textview, null );
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams( Gravity.CENTER );
        actionbar.setCustomView( titleView, layout );
    }

    /**
     * The order matters: settingActionBar creates titleView before readIntentExtras sets its text,
     * and bindViews must run before updateDockerVisibility and resetButtons touch the dock and
     * buttons. initAdapter runs first so loadVideos has a list and an adapter to notify.
     */
    private void initAll() {
        initAdapter();
        settingActionBar();
        readIntentExtras();
        bindViews();
        updateDockerVisibility();
        loadVideos();
        initGridView();
        resetButtons();

        displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading( true )
                .cacheOnDisk( false )
                .cacheInMemory( true )
                .build();
        imageSize = new ImageSize( 100 , 100 );
    }

    private void initAdapter() {
        videoPaths = new ArrayList<String>();
        adapter = new ImageAdapter( this , videoPaths );
    }

    /**
     * freeOrderNumbers is created only in ordered mode, and every shown use of it sits behind an
     * isOrdered check.
     */
    @SuppressLint( "UseSparseArrays" )
    private void readIntentExtras() {
        Intent intent = getIntent();
        isOrdered = intent.getBooleanExtra( "isOrder" , false );
        maxNum = intent.getIntExtra( "maxNum" , -1 );
        selectedFolderPath = intent.getStringExtra( "selectedPhotoFolderPath" );
        selectedFolder = intent.getStringExtra( "selectedPhotoFolder" );
        photoLimit = intent.getIntExtra( "selectedPhotoLimit" , -1 );

        // With no folder name in the intent, the title falls back to the recent-videos string
        // resource.
        if( StringUtils.isEmpty( selectedFolder ) ) {
            selectedFolder = ResourceReader.readString( this , R.string.my_recnet_video );
        }

        titleView.setText( selectedFolder );
        checkedPositions = new HashMap<Integer, Integer>();
        if( isOrdered ) {
            freeOrderNumbers = new ArrayList<Integer>();
        }
    }

    /**
     * The dock is hidden only when maxNum is exactly 1; -1 and any other cap keep it visible.
     */
    private void updateDockerVisibility() {
        if( maxNum == singleSelectLimit ) {
            dockerView.setVisibility( View.GONE );
        } else {
            dockerView.setVisibility( View.VISIBLE );
        }
    }

    private void bindViews() {
        dockerView = findViewById( R.id.docker );
        previewButton = (Button) findViewById( R.id.btn_preview );
        okButton = (Button) findViewById( R.id.btn_ok );
        previewButton.setOnClickListener( createPreviewListener() );
        okButton.setOnClickListener( createOkListener() );
    }

    /**
     * Empty-selection state: preview hidden, OK disabled and showing its plain label.
     */
    private void resetButtons() {
        previewButton.setVisibility( View.GONE );
        okButton.setEnabled( false );
        okButton.setText( R.string.button_ok );
    }

    /**
     * With count 3, the Phrase template button_ok_with_photo_count gets "count" set to 3 and
     * becomes the OK label.
     */
    private void updateOkButton( int count ) {
        previewButton.setEnabled( true );
        okButton.setEnabled( true );
        CharSequence formatted = Phrase.from( SelectVideoActivity.this , R.string.button_ok_with_photo_count ).put( "count" , count )
                .format();
        okButton.setText( formatted );
    }

    final void onOkClick( View v ) {
        setResultAndFinish( adapter.getCheckedItems() );
    }

    private OnClickListener createOkListener() {
        return new OnClickListener() {

            @Override
            public void onClick( View v ) {
                onOkClick( v );
            }
        };
    }

    /**
     * A null list means cancel. getCheckedItems always returns a new list, so OK, back and home
     * always report RESULT_OK, even with an empty list.
     */
    private void setResultAndFinish( ArrayList<String> urls ) {
        if( urls != null ) {
            Intent result = new Intent();
            result.putExtra( "resultSelectedImages" , urls );
            setResult( RESULT_OK , result );
        } else {
            setResult( RESULT_CANCELED );
        }
        finish();
    }

    private OnClickListener createPreviewListener() {
        return new OnClickListener() {

            @Override
            public void onClick( View v ) {
                onPreviewClick( v );
            }
        };
    }

    /**
     * Request code 1000 is matched in onActivityResult, where an OK from the preview finishes with
     * the current selection.
     */
    private void onPreviewClick( View v ) {
        ArrayList<String> selectedItems = adapter.getCheckedItems();
        Intent previewIntent = new Intent( this , PreviewImageActivity.class );
        previewIntent.putExtra( "resultSelectedImages" , selectedItems );
        startActivityForResult( previewIntent , 1000 );
    }

    private void initGridView() {
        GridView gridView = (GridView) findViewById( R.id.gridview );
        gridView.setAdapter( adapter );
        // Columns use the same width that each holder gives its icon, so the square thumbnails
        // fill the three columns.
        gridView.setColumnWidth( calculateItemWidth() );
    }

    /**
     * Queries every column of the external video table with no filter or sort order and reads only
     * the DATA column of each row. getColumnIndexOrThrow throws if that column is missing.
     */
    private void loadVideos() {
        ContentResolver mContentResolver = getContentResolver();
        Cursor cursor = mContentResolver.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI , null , null , null , null );

        if( cursor != null ) {
            while( cursor.moveToNext() ) {
                String path = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DATA ) );
                Log.d( "TAG" , "path: " + path );
                videoPaths.add( path );
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Back returns the current selection as a success instead of cancelling.
     */
    @Override
    public void onBackPressed() {
        setResultAndFinish( adapter.getCheckedItems() );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.cancle , menu );
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Passes the current cap along; the result comes back under request code 1003.
     */
    private void openAlbumList() {
        Intent intent = new Intent( this , AlbumListActivity.class );
        intent.putExtra( "maxNum" , maxNum );
        startActivityForResult( intent , 1003 );
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        if( resultCode == RESULT_OK ) {
            if( requestCode == 1000 ) {
                setResultAndFinish( adapter.getCheckedItems() );
            } else if( requestCode == 1003 ) {
                maxNum = data.getIntExtra( "maxNum" , -1 );
                selectedFolderPath = data.getStringExtra( "selectedPhotoFolderPath" );
                selectedFolder = data.getStringExtra( "selectedPhotoFolder" );
                photoLimit = data.getIntExtra( "selectedPhotoLimit" , -1 );
                loadVideos();
            }
        } else if( resultCode == RESULT_CANCELED ) {
            if( requestCode == 1003 ) {
                setResultAndFinish( null );
            }
        }
    }

    @SuppressLint( "UseSparseArrays" )
    class ImageJsonHolder {
        private ImageView iconView;
        private TextView activeMaskView;
        private ImageAdapter adapter;
        //for single photo
        private TextView checkMaskView;
        //for ordered photo.
        private TextView orderMaskView;

        /**
         * The icon is forced to a square whose side comes from calculateItemWidth, matching the
         * grid's column width.
         */
        public ImageJsonHolder( View view , ImageAdapter adaption ) {
            adapter = adaption;
            iconView = (ImageView) view.findViewById( R.id.icon_imageview );
            int width = calculateItemWidth();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( width , width );
            iconView.setLayoutParams( layoutParams );
            checkMaskView = (TextView) view.findViewById( R.id.check_mask_textview );
            orderMaskView = (TextView) view.findViewById( R.id.order_check_mask_textview );
        }

        public void resetViewHolder() {
            iconView.setImageDrawable( null );
        }

        /**
         * The thumbnail is decoded on every bind on the calling thread. updateMaskView must run
         * before the mask's tag and text are set, because it chooses which view activeMaskView
         * points to.
         */
        public void populateFrom( String videoPath , int position ) {
            iconView.setImageBitmap(createThumbnail(videoPath));
            boolean isChecked = isPositionChecked( position );
            boolean checked = setCheckedTag( position , isChecked );
            updateMaskView();
            activeMaskView.setTag( position );
            if( isOrdered && isChecked ) {
                activeMaskView.setText( checkedPositions.get( position ) + "" );
            }
            updateCheckedState( checked , position );
            iconView.setOnClickListener( createClickListener() );
        }

        /**
         * Takes the MINI_KIND frame and scales it to 100 by 100. OPTIONS_RECYCLE_INPUT lets the
         * larger intermediate bitmap be recycled.
         */
        private Bitmap createThumbnail(String videoPath) {
            return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND), 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        }

        private void updateMaskView() {
            if( isOrdered ) {
                activeMaskView = orderMaskView;
            } else {
                activeMaskView = checkMaskView;
            }
        }

        /**
         * The icon's tag, 1 for selected and 0 for not, is the flag handleClick reads to decide
         * between select and deselect.
         */
        private boolean setCheckedTag( int position , boolean checked ) {
            if( checked ) {
                iconView.setTag( 1 );
            } else {
                iconView.setTag( 0 );
            }
            return checked;
        }

        private boolean isPositionChecked( int position ) {
            boolean checked = false;
            if( checkedPositions.containsKey( position ) ) {
                checked = true;
            }
            return checked;
        }

        private void onIconClick( View v ) {
            handleClick();
        }

        private OnClickListener createClickListener() {
            return new OnClickListener() {

                @Override
                public void onClick( View v ) {
                    onIconClick( v );
                }
            };
        }

        /**
         * In single-select mode the tapped position is recorded with order 1 and the screen
         * finishes right away with that one path. Otherwise the tap toggles the cell's selection.
         */
        private void handleClick() {
            int position = (Integer) activeMaskView.getTag();
            if( maxNum == singleSelectLimit ) {
                checkedPositions.put( position , 1 );
                setResultAndFinish( adapter.getCheckedItems() );
            } else {
                int status = (Integer) iconView.getTag();
                if( status == 1 ) {
                    deselectPosition( position );
                } else {
                    selectPosition( position );
                }
            }
            return;
        }

        /**
         * With maxNum 3 and three positions already checked, the limit message is shown and
         * nothing changes. With maxNum -1 the check never triggers.
         */
        private void selectPosition( int position ) {
            int size = checkedPositions.size();
            if( maxNum != -1 && size >= maxNum ) {
                CharSequence format = Phrase.from( SelectVideoActivity.this , R.string.msg_selected_photo_limit )
                        .put( "maxnum" , maxNum )
                        .format();
                showToast( format.toString() );
            } else {
                int number = nextOrderNumber();
                checkedPositions.put( position , number );
                if( isOrdered ) {
                    activeMaskView.setText( number + "" );
                }
                updateCheckedState( true , position );
            }
            return;
        }

        /**
         * In ordered mode the freed number goes into the sorted free list. For example, with A=1,
         * B=2 and C=3, deselecting B leaves free list [2], so the next selection gets 2 again.
         */
        private void deselectPosition( int position ) {
            if( isOrdered ) {
                freeOrderNumbers.add( checkedPositions.get( position ) );
                Collections.sort( freeOrderNumbers );
            }
            if( checkedPositions.containsKey( position ) ) {
                checkedPositions.remove( position );
            }
            updateCheckedState( false , position );
        }

        /**
         * Dims a selected icon to alpha 150 and restores 255 when it is cleared. The buttons are
         * then refreshed from the map's size, so a count of 0 returns them to their empty state.
         */
        private void updateCheckedState( boolean isChecked , int position ) {
            if( isChecked ) {
                activeMaskView.setVisibility( View.VISIBLE );
                setIconAlpha( 150 );
                iconView.setTag( 1 );
            } else {
                activeMaskView.setVisibility( View.GONE );
                setIconAlpha( 255 );
                iconView.setTag( 0 );
            }
            int size = checkedPositions.size();
            if( size == 0 ) {
                resetButtons();
            } else {
                updateOkButton( size );
            }
        }

        @SuppressLint( "NewApi" )
        private void setIconAlpha( int alpha ) {
            if( Build.VERSION.SDK_INT >= 16 ) {
                iconView.setImageAlpha( alpha );
            } else {
                iconView.setAlpha( alpha );
            }
        }
    }

    @SuppressLint( "UseSparseArrays" )
    public class ImageAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> videos;

        /**
         * The freshly built list is replaced by videoList, so the adapter reads the activity's own
         * list.
         */
        public ImageAdapter(Context context, ArrayList<String> videoList) {
            this.context = context;
            videos = new ArrayList<String>();
            videos = videoList;
        }

        /**
         * Paths come out in order-number order. For example, checkedPositions {5=2, 0=1} yields
         * the path at 0 and then the path at 5.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> urls = new ArrayList<String>();
            Map<Integer, Integer> sortedMap = sortMapByValue(checkedPositions);
            Set<Integer> positions = sortedMap.keySet();
            Iterator<Integer> points = positions.iterator();
            while(points.hasNext()) {
                int index = points.next();
                urls.add(videos.get(index));
            }
            return urls;

        }

        /**
         * Same ordering as getCheckedItems, but it emits the grid positions as JSON numbers
         * instead of paths.
         */
        public JsonArray getCheckedItemPositionJsonArray() {
            JsonArray jsonArray = new JsonArray();
            Map<Integer, Integer> sortedMap = sortMapByValue(checkedPositions);
            Set<Integer> positions = sortedMap.keySet();
            Iterator<Integer> points = positions.iterator();
            while(points.hasNext()) {
                int index = points.next();
                JsonPrimitive jsonPrimitive = new JsonPrimitive(index);
                jsonArray.add(jsonPrimitive);
            }
            return jsonArray;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem( int arg0 ) {
            return null;
        }

        @Override
        public long getItemId( int arg0 ) {
            // The item id is the position itself.
            return arg0;
        }

        /**
         * A new cell inflates the layout and stores its holder as the view's tag. A recycled cell
         * reuses that holder, clears its image, and is then rebound to the new position.
         */
        @Override
        public View getView( int position , View convertView , ViewGroup parent ) {
            View view = convertView;
            ImageJsonHolder holder = null;
            if( view == null ) {
                LayoutInflater inflater = LayoutInflater.from( context );
                view = inflater.inflate( R.layout.multiphoto_item , parent , false );
                holder = new ImageJsonHolder( view , this );
                view.setTag( holder );
            } else {
                holder = (ImageJsonHolder) view.getTag();
            }
            holder.resetViewHolder();

            String url = videoPaths.get( position );
            holder.populateFrom( url , position );
            return view;
        }
    }

    /**
     * Ordered mode reuses the smallest freed number first and otherwise uses count + 1. For
     * example, with numbers 1 and 3 in use and an empty free list, the next number is 3. Without
     * ordered mode it is always count + 1.
     */
    private int nextOrderNumber() {
        int order = itemWidth;
        if( isOrdered ) {
            if( freeOrderNumbers.isEmpty() ) {
                order = checkedPositions.size() + 1;
            } else {
                order = freeOrderNumbers.get( 0 );
                freeOrderNumbers.remove( 0 );
            }
        } else {
            order = checkedPositions.size() + 1;
        }
        return order;
    }

    /**
     * The cancel item returns RESULT_CANCELED with no data, while home returns the selection.
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        if( id == R.id.action_cancle ) {
            setResult( RESULT_CANCELED );
            finish();
        } else if( id == android.R.id.home ) {
            setResultAndFinish( adapter.getCheckedItems() );
        }
        return true;
    }

    @SuppressLint( "NewApi" )
    private int calculateItemWidth() {
        int hspace = DensityUtils.dipTopx( SelectVideoActivity.this , 2.0F );
        int width;
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        return (width - hspace * 4) / 3;
    }

    /**
     * Orders position keys by their values in the given map, so a TreeMap built with it iterates
     * by order number.
     */
    private class ValueComparator implements Comparator<Integer> {
        Map<Integer, Integer> baseMap;

        public ValueComparator( Map<Integer, Integer> base ) {
            this.baseMap = base;
        }

        @Override
        public int compare( Integer a , Integer b ) {
            // This never returns 0, so two positions with equal values still count as different
            // keys, and each entry is added on putAll.
            return( baseMap.get( a ) <= baseMap.get( b ) ) ? -1 : 1;
        }

    }

    /**
     * The returned map is meant only for iterating its keys in value order; its keys are the
     * positions of the input map.
     */
    private Map<Integer, Integer> sortMapByValue( Map<Integer, Integer> map ) {
        ValueComparator comparator = new ValueComparator( map );
        Map<Integer, Integer> sorted = new TreeMap<Integer, Integer>( comparator );
        sorted.putAll( map );
        return sorted;
    }
}
