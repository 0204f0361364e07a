/*
 * Shows the device's external images as a three-column waterfall grid and lets the user open, flip
 * through, share, set as wallpaper, inspect and delete them. onCreate builds the view, banner,
 * photo list and online parameters in that order. Background threads decode thumbnails one page of
 * 18 at a time into a memory cache. They then post one message per image to a main-thread handler,
 * which adds and fills the tile. An image's index in mImageList is also its tile's view id, its
 * cache key and the message argument. The exit dialog lists promoted entries parsed from an online
 * JSON parameter.
 */
package com.velvoza.android.minialbum.ui.window;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velvoza.android.advertisement.api.AdvertisementData;
import com.velvoza.android.advertisement.cache.BitmapCacheAsync;
import com.velvoza.android.framework.dialog.ListDialog;
import com.velvoza.android.framework.dialog.LoadingDialog;
import com.velvoza.android.framework.utility.system.Comment;
import com.velvoza.android.framework.utility.system.Share;
import com.velvoza.android.framework.utility.thirdpart.advertisement.Banner.GoogleAdmobSDK;
import com.velvoza.android.framework.utility.thirdpart.statistics.UmengSDK;
import com.velvoza.android.jni.JniInterface;
import com.velvoza.android.minialbum.R;
import com.velvoza.android.minialbum.cache.BitmapMemoryCache;
import com.velvoza.android.minialbum.imageplayer.ImageInfo;
import com.velvoza.android.minialbum.imageplayer.ImageScanner;
import com.velvoza.android.minialbum.ui.animation.Rotate3DAnimation;
import com.velvoza.android.minialbum.ui.view.PhotoFrame;
import com.velvoza.android.minialbum.ui.view.WaterfallFlowScroll;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListWindow extends Activity
{
    /**
     * Assigned in the static block, after the native library load is attempted.
     */
    private static final String TAG;
    
    private static final int MSG_LOAD_IMAGE_ITEM = 1;
    
    /**
     * Page size for incremental loading: page p covers indices p*18 up to p*18+17, so page 2 is
     * images 36 to 53.
     */
    private static final int LOAD_COUNT = 18;
    /**
     * Image i goes to column i % 3, and each column is a third of the screen width wide.
     */
    private static final int COLUMN_COUNT = 3;
    /**
     * Minimum horizontal travel in pixels, between finger down and finger up, that counts as a
     * swipe in the detail view.
     */
    private static final int TOUCH_DISTANCE_VALUE = 150;
    /**
     * Animation lengths in milliseconds: the detail view opens in 300 ms, each half of a flip
     * takes 100 ms, and a tile fades in over 200 ms.
     */
    private static final int SHOW_DETAILED_ANIM_DURATION = 300;
    private static final int ROTATION_ANIM_DURATION = 100;
    private static final int UPDATE_ANIM_DURATION = 200;
    
    static{
        // The native library is loaded once, when the class is first used. A failure is only
        // printed, and class setup goes on.
        try{
            System.loadLibrary( "CoreJni" );
        } catch( UnsatisfiedLinkError e ) {
            e.printStackTrace();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        TAG = ListWindow.class.getSimpleName();
    }
    
    /**
     * Created during field initialisation on the thread that builds the activity, so it is bound
     * to the main looper. Worker threads use it to get tile views built on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage( Message msg ){
            super.handleMessage( msg );
            
            Log.d( TAG, "handleMessage() start" );
            
            switch( msg.what ){
                case MSG_LOAD_IMAGE_ITEM:{
                    // The worker puts the image index into arg1. The same number is the tile's
                    // view id and its cache key.
                    int id = msg.arg1;
                    
                    // The list can be replaced by a rescan after a message is sent, for example
                    // after a delete. Indices beyond the current size are therefore ignored.
                    if( id < mImageList.size() ){
                        LinearLayout layoutItem = null;
                        // Tiles are spread round-robin over the columns: id 7 gives 7 % 3 = 1, the
                        // middle column.
                        int column = id % COLUMN_COUNT;
                        
                        layoutItem = mListLayoutItem.get( column );
                        
                        // The empty frame must exist before _updateImageItem, which looks it up by
                        // this id inside the column.
                        _initImageItem( layoutItem, id );
                        // The worker normally cached this bitmap already. If it is not found, the
                        // thumbnail is decoded again here on the main thread.
                        Bitmap bitmap = mMemoryCache.getBitmap( String.valueOf( id ) );
                        if( bitmap == null ){
                            bitmap = _getThumbnailByWidth( mImageList.get( id ).getPath(), mItemWidth );
                            mMemoryCache.putBitmap( String.valueOf( id ), bitmap );
                        }
                        // A null bitmap only logs an error, and the frame stays empty.
                        _updateImageItem( layoutItem, bitmap, id );
                    }
                    
                    break;
                }
                default:
                    break;
            }
            
            Log.d( TAG, "handleMessage() end" );
        }
    };
    
    /**
     * Scroll container. Its bottom callback drives paging, and its event state decides whether a
     * tile tap opens the detail view.
     */
    private WaterfallFlowScroll mScroll = null;
    private LinearLayout mLayoutContainer = null;
    /**
     * Full-screen image. Its view id is reused to hold the index of the image it currently shows,
     * which the swipe and options handlers read back.
     */
    private ImageView mImageDetailed = null;
    private FrameLayout mLayoutDetailed = null;
    /**
     * One vertical layout per column, in column order, so index i % 3 finds image i's column.
     */
    private ArrayList<LinearLayout> mListLayoutItem = new ArrayList<LinearLayout>();
    /**
     * Null until _initPhotoList runs. It is replaced on every rescan.
     */
    private ArrayList<ImageInfo> mImageList = null;
    /**
     * Full-width bitmap shown in the detail view. It is recycled before the next image is opened.
     */
    private Bitmap mCurBitmap = null;
    /**
     * Screen metrics. widthPixels sets both the column width and the detail decode width.
     */
    private DisplayMetrics mOutMetrics = new DisplayMetrics();
    /**
     * Column and thumbnail width in pixels.
     */
    private int mItemWidth = 0;
    /**
     * Last page requested. It is reset to 0 by _initPhotoList and advanced by the bottom-of-scroll
     * callback.
     */
    private int mCurrentPage = 0;
    /**
     * X position recorded at finger down in the detail view, compared with the position at finger
     * up.
     */
    private float mDownX = 0;
    /**
     * Thumbnail cache keyed by the decimal string of the image index.
     */
    private BitmapMemoryCache mMemoryCache = new BitmapMemoryCache();
    
    /**
     * Raw JSON text of the online parameter. It is set to null when reading or parsing fails.
     */
    private String mAdvertisementParam = null;
    private AdvertisementData mAdvertisementData = new AdvertisementData();
    private BitmapCacheAsync mBitmapCacheAsync = null;
    private SimpleAdapter mListViewAdListAdapter = null;
    private ListView mListViewAd = null;
    /**
     * Built the first time _exit runs and reused after that, so its content reflects the promoted
     * entries available at that moment.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * One map per listed entry, with keys image, name and link. Row positions match list
     * positions, which the item click listener relies on.
     */
    private List<Map<String, Object>> mAdapterDataList = null;
    
    
    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        
        Log.d( TAG, "onCreate() start" );
      
        // Must come first: it sets the layout, column width, container and cache size that
        // _initPhotoList uses.
        _initView();
        _initBanner();
        _initPhotoList();
        _initOnlineParam();
        
        Log.d( TAG, "onCreate() end" );
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        
        Log.d( TAG, "onDestroy() start" );
        
        // Releases the banner created in _initBanner.
        GoogleAdmobSDK.destoryBanner();
        
        Log.d( TAG, "onDestroy() end" );
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Log.d( TAG, "onResume() start" );
        
        // Paired with the call in onPause so the statistics helper can track how long the screen
        // is shown.
        UmengSDK.onResume( this );
        
        Log.d( TAG, "onResume() end" );
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        Log.d( TAG, "onPause() start" );
        
        UmengSDK.onPause( this );
        
        Log.d( TAG, "onPause() end" );
    }
    
    /**
     * The back key is always consumed: it closes the detail view if it is open, otherwise it opens
     * the exit dialog. The menu key opens the options list only while the detail view is visible.
     * Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        boolean result = false;
        
        Log.d( TAG, "onKeyDown() start" );
        
        switch( keyCode ){
            case KeyEvent.KEYCODE_BACK:
                if( mImageDetailed.getVisibility() == View.VISIBLE ){
                    _hideDetailedInformation();
                    result = true;
                } else {
                    _exit();
                    result = true;
                }
                
                break;
            case KeyEvent.KEYCODE_MENU:
                if( mImageDetailed.getVisibility() == View.VISIBLE ){
                    _showListDialog( mImageDetailed );
                    result = true;
                } else {
                    // Returning false leaves the menu key to the system when no image is open.
                    result = false;
                }
                break;
            default:
                result = super.onKeyDown( keyCode, event );
                break;
        }
        
        Log.d( TAG, "onKeyDown() end" );
        
        return result;
    }
    
    private void _initView(){
        Log.d( TAG, "_initView() start" );
        
        setContentView( R.layout.list_window );
      
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics( mOutMetrics );
        // Three equal columns: a 1080-pixel-wide screen gives 1080 / 3 = 360 pixels per column.
        mItemWidth = mOutMetrics.widthPixels / COLUMN_COUNT;
        
        mLayoutDetailed = findViewById( R.id.layoutDetailed );
        // Tapping the dark backdrop around the image closes the detail view.
        mLayoutDetailed.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                _hideDetailedInformation();
            }
        });
        
        mImageDetailed = findViewById( R.id.imageViewDetailed );
        // The empty listener still marks the image as clickable. Taps on the image are therefore
        // consumed by it instead of reaching the backdrop, which would close the view.
        mImageDetailed.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
            }
        });
        mImageDetailed.setOnLongClickListener( new View.OnLongClickListener(){
            @Override
            public boolean onLongClick( View v ){
                _showListDialog( v );
                return false;
            }
        });
        mImageDetailed.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // Read when the event arrives, because _showDetailedInformation, _next and _prev
                // keep this id equal to the shown image's index.
                int id = mImageDetailed.getId();
                
                switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        break;
                        
                    case MotionEvent.ACTION_UP: {
                        float upX = event.getX();
                        float distanceX = upX - mDownX;
                        
                        // Only travel of more than 150 pixels counts. A rightward swipe goes back
                        // and a leftward swipe goes forward: down at 400 and up at 200 gives -200,
                        // which opens the next image.
                        if( Math.abs( distanceX ) > TOUCH_DISTANCE_VALUE ){
                            if( distanceX > 0 ){
                                _prev( id );
                            } else if( distanceX < 0 ){
                                _next( id );
                            }
                        }
                        
                        break;
                    }
                    
                    default:
                        break;
                }
                
                // Returning false lets the view's own touch handling run too, so the click and
                // long-click listeners still fire.
                return false;
            }
        });
        // INVISIBLE rather than GONE, so the view keeps its layout size. _next and _prev read its
        // width and height for the rotation centre.
        mImageDetailed.setVisibility( View.INVISIBLE );
        
        mScroll = findViewById( R.id.waterfallFlowScroll );
        // The scroll view is initialised before its callback is set.
        mScroll.init();
        mScroll.setCallback( new WaterfallFlowScroll.Callback(){
            public void onScroll(){
            }
          
            public void onTop(){
            }
          
            public void onBottom(){
                // Loads another page only if images remain past the current one. With 40 images on
                // page 1, 2 * 18 = 36 < 40, so page 2 (36 to 39) loads. On page 2, 54 is not below
                // 40, so nothing more loads.
                if( (mCurrentPage + 1) * LOAD_COUNT < mImageList.size() ){
                    _startLoading();
                    // The page is advanced before the thread starts, and the worker gets that
                    // new page number.
                    mCurrentPage++;
                    // Copied into a final local so the thread works on a fixed page even if
                    // another bottom event advances mCurrentPage.
                    final int page = mCurrentPage;
                    new Thread(){
                        @Override
                        public void run() {
                            Log.d( TAG, "run() start" );
                            _update( page );
                            Log.d( TAG, "run() end" );
                      }
                    }.start();
                    _stopLoading();
                }
            }
        });
        
        mLayoutContainer = findViewById( R.id.layoutContainer );
        
        ActivityManager activityManager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
        int memClass = activityManager.getMemoryClass();
        // The cache gets one eighth of the app's memory class, converted from megabytes to bytes:
        // a 64 MB class gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes.
        final int memCacheSize = 1024 * 1024 * memClass / 8;
        mMemoryCache.start( memCacheSize );
        
        Log.d( TAG, "_initView() end" );
    }
    
    private void _initBanner() {
        Log.d( TAG, "_initBanner() start" );
        
        try {
            // The banner is placed at the top centre. Its unit id comes from the native interface,
            // and exceptions are printed so the screen still opens without a banner.
            GoogleAdmobSDK.createBanner( this, JniInterface.getAdmobUnitID(), Gravity.CENTER_HORIZONTAL |  Gravity.TOP );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        Log.d( TAG, "_initBanner() end" );
    }
    
    /**
     * Used both at startup and after a delete. It rescans the images, rebuilds the three empty
     * columns and decodes page 0 on a worker thread, which closes the loading dialog when it
     * finishes.
     */
    private void _initPhotoList(){
        int childCount = 0;
        int i = 0;
        
        Log.d( TAG, "_initPhotoList() start" );
        
        _startLoading();
          
        // Cache keys are list indices, and a rescan can shift them. Without clearing, key 5 could
        // return the thumbnail of an image that is no longer at index 5.
        mMemoryCache.clear();
        
        mImageList = ImageScanner.getExternalImages( this );
        
        childCount = mLayoutContainer.getChildCount();
        // Each column's tiles are removed before the columns themselves are dropped.
        for( i = 0 ; i < childCount ; i++ ){
            ((LinearLayout)mLayoutContainer.getChildAt( i )).removeAllViews();
        }
        
        mListLayoutItem.clear();
        mLayoutContainer.removeAllViews();
      
        for( i = 0 ; i < COLUMN_COUNT ; i++ ){
            LinearLayout layoutItem = new LinearLayout( this );
            // Each column takes the computed column width and the full container height.
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams( mItemWidth, LinearLayout.LayoutParams.FILL_PARENT );
            layoutItem.setOrientation( LinearLayout.VERTICAL );
            mListLayoutItem.add( layoutItem );
            mLayoutContainer.addView( layoutItem, itemParam );
        }
      
        // Paging starts again from the first page.
        mCurrentPage = 0;
        new Thread() {
            @Override
            public void run() {
                Log.d( TAG, "run() start" );
                _update( mCurrentPage );
                // Called from the worker only after every tile message of page 0 has been posted.
                _stopLoading();
                Log.d( TAG, "run() end" );
          }
        }.start();
        
        Log.d( TAG, "_initPhotoList() end" );
    }
    
    private void _startLoading() {
        Log.d( TAG, "_startLoading() start" );
        
        LoadingDialog.show( this, getString( R.string.hint ), getString( R.string.loading ) );
        
        Log.d( TAG, "_startLoading() end" );
    }
    
    private void _stopLoading() {
        Log.d( TAG, "_stopLoading() start" );
        
        LoadingDialog.close();
        
        Log.d( TAG, "_stopLoading() end" );
    }
    
    /**
     * Synchronized on the activity, so page workers decode one page at a time. For page 1 it
     * handles indices 18 to 35, stopping early at the list size. Each index gets a message even if
     * decoding failed.
     */
    private synchronized void _update( int page ) {
        Log.d( TAG, "_update() start" );
        
        for( int i = page * LOAD_COUNT ; i < (page + 1) * LOAD_COUNT && i < mImageList.size() ; i++ ){
            Bitmap bitmap = mMemoryCache.getBitmap( String.valueOf( i ) );
            if( bitmap == null ){
                bitmap = _getThumbnailByWidth( mImageList.get( i ).getPath(), mItemWidth );
                // A failed decode is not cached, so the main-thread handler tries the decode
                // again.
                if( bitmap != null ) {
                    mMemoryCache.putBitmap( String.valueOf( i ), bitmap );
                }
            }
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_IMAGE_ITEM;
            msg.arg1 = i;
            // Posting, rather than touching views here, keeps all view changes on the main thread.
            mHandler.sendMessage( msg );
        }
        
        Log.d( TAG, "_update() end" );
    }
    
    /**
     * Reads the "AdvertisementParam" online value, a JSON object whose "list" array holds objects
     * with id, name, image and link. Each entry is stored and its image requested from the image
     * cache. Any exception empties the list, including entries added before the failure. This
     * covers a missing parameter, a missing key or a non-object array element, which fails the
     * cast.
     */
    private void _initOnlineParam() {
        try{
            // Refreshes the online configuration before the parameter is read.
            UmengSDK.updateOnlineConfig( this );
            mAdvertisementParam = UmengSDK.getConfigStringParams( this, "AdvertisementParam", null );
            
            mBitmapCacheAsync = new BitmapCacheAsync( this );
            
            JSONArray jsonArray = new JSONObject( mAdvertisementParam ).getJSONArray( "list" );
            for( int i = 0 ; i < jsonArray.length(); i++ ) {
                AdvertisementData.AdData adData = new AdvertisementData.AdData();
                JSONObject json = (JSONObject)jsonArray.opt( i );
                
                adData.id = json.getInt( "id" );
                adData.name = json.getString( "name" );
                adData.image = json.getString( "image" );
                adData.link = json.getString( "link" );
                
                mAdvertisementData.mAdDataList.add( adData );
                
                // The image is requested under the entry's id and name. _exit later looks it up in
                // the cache by name alone.
                mBitmapCacheAsync.loadImage( adData.id, adData.image, adData.name, null );
            }
        } catch( JSONException e) {
            e.printStackTrace();
            mAdvertisementParam = null;
            // An empty list makes _exit show the plain confirmation dialog instead of the list of
            // entries.
            mAdvertisementData.mAdDataList.clear(); 
        } catch( Exception e) {
            e.printStackTrace();
            mAdvertisementParam = null;
            mAdvertisementData.mAdDataList.clear();
        }
    }
    
    /**
     * Builds the exit dialog once, then toggles it: a call while it is showing dismisses it,
     * otherwise it is shown.
     */
    private void _exit(){
        Log.d( TAG, "_exit() start" );
        
        if( mAlertDialog == null ){
            LayoutInflater factory = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );  
            View view = factory.inflate( R.layout.ad_list, null );
            
            mListViewAd = view.findViewById( R.id.listViewAd );
            mListViewAd.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    // The row position indexes mAdapterDataList directly, since rows are built
                    // from it in order.
                    String url = (String)mAdapterDataList.get( position ).get( "link" );
                    Comment.startGooglePlayComment( ListWindow.this, url );
                }
            });
            
            mAdapterDataList = new ArrayList<Map<String, Object>>();
            // Only entries whose image is already in the cache when the dialog is first built are
            // listed. Because the dialog is kept, entries whose images arrive later are not added.
            for( int i = 0 ; i < mAdvertisementData.mAdDataList.size(); i++ ) {
                Map<String, Object> map = new HashMap<String, Object>();
                Bitmap bitmap = mBitmapCacheAsync.loadImageFromCache( mAdvertisementData.mAdDataList.get( i ).name );
                if( bitmap != null ) {
                    map.put( "image", bitmap );
                    map.put( "name", mAdvertisementData.mAdDataList.get( i ).name );
                    map.put( "link", mAdvertisementData.mAdDataList.get( i ).link );
                    mAdapterDataList.add( map );
                }
            }
            
            // The "image" key maps to the icon view and "name" to the text view. The default
            // binding does not handle Bitmap values for image views, so the custom binder below is
            // set.
            mListViewAdListAdapter = new SimpleAdapter(
                ListWindow.this,
                mAdapterDataList,
                R.layout.ad_item,
                new String[]{ "image", "name" },
                new int[]{ R.id.imageViewIcon, R.id.textViewName }
            );
            mListViewAdListAdapter.setViewBinder( new ListViewBinder() );
            mListViewAd.setAdapter( mListViewAdListAdapter );
            
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ListWindow.this );
            // With at least one entry, the dialog shows the list and an exit button. Otherwise it
            // shows a text confirmation with an OK button. Both confirm actions behave the same.
            if( mAdapterDataList.size() > 0 ) {
                alertDialogBuilder.setTitle( getString( R.string.more ) );
                alertDialogBuilder.setView( view );
                alertDialogBuilder.setPositiveButton( getString( R.string.exit ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        mAlertDialog.dismiss();
                        ListWindow.this.finish();
                        // After finishing the activity, the whole process is ended as well.
                        android.os.Process.killProcess( android.os.Process.myPid() );
                    }
                });
            } else {
                alertDialogBuilder.setTitle( getString( R.string.exit_hint_title ) );
                alertDialogBuilder.setMessage( R.string.exit_hint );
                alertDialogBuilder.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        mAlertDialog.dismiss();
                        ListWindow.this.finish();
                        android.os.Process.killProcess( android.os.Process.myPid() );
                    }
                });
            }
            alertDialogBuilder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick( DialogInterface dialog, int which ) {
                    mAlertDialog.dismiss();
                }  
            });
            
            mAlertDialog = alertDialogBuilder.create();
        }
        // The same method both opens and closes the dialog, so pressing back again while it is
        // showing closes it.
        if( mAlertDialog.isShowing() ) {
            mAlertDialog.dismiss();
      } else {
          mAlertDialog.show();
      }
        
        Log.d( TAG, "_exit() end" );
    }
    
    /**
     * Decodes a file to a bitmap exactly width pixels wide, keeping the aspect ratio. It first
     * reads only the bounds, then decodes with subsampling. For a 4000 x 3000 file and width 360,
     * the ratio 11.1 becomes inSampleSize 11, and the decoder rounds that down to a power of two,
     * 8, giving 500 x 375. Then 360 / 500 = 0.72, so the result is 360 x 270. It returns null on
     * an empty path or out of memory.
     */
    private Bitmap _getThumbnailByWidth( String path, int width ){
        Bitmap bitmap = null;
        float scale = 1.0f;
        float height = 0;
        
        Log.d( TAG, "_getThumbnailByWidth() start" );
        
        if( path != null && path.length() > 0 ){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile( path, options );
            
            try{
                // Images no wider than the target are decoded at full size, then scaled to the
                // target width.
                if( options.outWidth > width ) {
                    scale = (float)options.outWidth / width;
                    // The ratio is truncated to a whole number for inSampleSize.
                    scale = (int)scale;
                    if( scale <= 0 ){
                        scale = 1;
                    }
                    options.inSampleSize = (int)scale;
                }
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and has no alpha, half the memory of the
                // default format.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile( path, options );
                
                // After a real decode, outWidth and outHeight hold the decoded size, so the height
                // is scaled from those values.
                scale = (float)width / options.outWidth;
                height = options.outHeight * scale;
                // OPTIONS_RECYCLE_INPUT releases the intermediate decoded bitmap once the
                // thumbnail is made.
                bitmap = ThumbnailUtils.extractThumbnail( bitmap, width, (int)height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT );
            } catch( OutOfMemoryError e ){
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            Log.e( TAG, "_getThumbnailByWidth(): path is null!" );
        }
        
        Log.d( TAG, "_getThumbnailByWidth() end" );
        
        return bitmap;
    }
    
    /**
     * Appends an empty photo frame for image id to a column. Its view id is set to that index so
     * it can be found later and mapped back to mImageList.
     */
    private void _initImageItem( LinearLayout parent, int id ){
        Log.d( TAG, "_initImageItem() start" );
        
        if( parent != null ){
            PhotoFrame itemImage = new PhotoFrame( this );
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams( mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT );
            itemImage.setLayoutParams( itemParam );
            itemImage.setId( id );
            itemImage.setPadding( 2, 0, 2, 0 );
            itemImage.setFocusable( true );
            itemImage.setClickable( true );
            itemImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ){
                    // A tap opens the detail view only while the scroll view reports its event
                    // state as true.
                    if( mScroll.getEventState() ){
                        _showDetailedInformation( v );
                    }
                }
            });
            itemImage.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ){
                    _showListDialog( v );
                    // Returning true consumes the long press, so a tap does not follow it.
                    return true;
                }
            });
            
            parent.addView( itemImage );
        } else {
            Log.e( TAG, "_initImageItem(): parent is null!" );
        }
        
        Log.d( TAG, "_initImageItem() end" );
    }
    
    /**
     * Fills the frame whose id is the image index with the bitmap and fades it in from transparent
     * to opaque. fillAfter keeps it opaque once the animation ends.
     */
    private void _updateImageItem( LinearLayout parent, Bitmap bitmap, int id ){
        Log.d( TAG, "_updateImageItem() start" );
        
        if( parent != null && bitmap != null ){
            PhotoFrame itemImage = parent.findViewById( id );
            itemImage.setPhoto( bitmap, false );
            AlphaAnimation animation = new AlphaAnimation( 0, 1 );
            animation.setDuration( UPDATE_ANIM_DURATION );
            animation.setFillAfter( true );
            itemImage.startAnimation( animation );
        } else {
            Log.e( TAG, "_updateImageItem(): parent or bitmap is null!" );
        }
        
        Log.d( TAG, "_updateImageItem() end" );
    }
    
    /**
     * Opens image v's index in the full-screen view at screen width, growing from the centre while
     * fading in over 300 ms with deceleration.
     */
    private void _showDetailedInformation( View v ){
        Log.d( TAG, "_showDetailedInformation() start" );
        
        if( v != null ){
            int id = v.getId();
            
            if( mCurBitmap != null ) {
                // Only one full-size bitmap is held at a time. The previous one is recycled before
                // the next one is decoded.
                mCurBitmap.recycle();
                mCurBitmap = null;
                System.gc();
            }
            
            mCurBitmap = _getThumbnailByWidth( mImageList.get( id ).getPath() , mOutMetrics.widthPixels );
            
            mImageDetailed.setImageBitmap( mCurBitmap );
            // From now on the view's id is the shown index, which the swipe and options handlers
            // use.
            mImageDetailed.setId( id );
            mImageDetailed.setVisibility( View.VISIBLE );
            mLayoutDetailed.setVisibility( View.VISIBLE );
            // Raised above the grid and backdrop so it receives touches first.
            mImageDetailed.bringToFront();
            mImageDetailed.setBackgroundColor( getResources().getColor( android.R.color.black ) );
        
            ScaleAnimation animScale = new ScaleAnimation( 0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
            animScale.setDuration( SHOW_DETAILED_ANIM_DURATION );
            animScale.setFillBefore( true );
            
            AlphaAnimation animAlpha = new AlphaAnimation( 0, 1 );
            animAlpha.setDuration( SHOW_DETAILED_ANIM_DURATION );
            animAlpha.setFillAfter( true );
            
            // Passing true makes both child animations share the interpolator set below.
            AnimationSet anim = new AnimationSet( true );
            anim.addAnimation( animScale );
            anim.addAnimation( animAlpha );
            anim.setInterpolator( new DecelerateInterpolator() );
            
            mImageDetailed.startAnimation( anim );
        } else {
            Log.e( TAG, "_showDetailedInformation(): v is null!" );
        }
        
        Log.d( TAG, "_showDetailedInformation() end" );
    }
    
    /**
     * Hides the detail view and backdrop and detaches the bitmap from the view. mCurBitmap itself
     * is recycled at the next open.
     */
    private void _hideDetailedInformation(){
        Log.d( TAG, "_hideDetailedInformation() start" );
        
        mImageDetailed.setImageBitmap( null );
        mImageDetailed.setVisibility( View.INVISIBLE );
        mLayoutDetailed.setVisibility( View.INVISIBLE );
        mImageDetailed.bringToFront(); 
        
        Log.d( TAG, "_hideDetailedInformation() end" );
    }
    
    /**
     * Shows the four options for the image whose index is v's id. Both grid tiles and the detail
     * view carry that index as id, so both can call this.
     */
    private void _showListDialog( View v ){
        
        Log.d( TAG, "_showListDialog() start" );
        
        if( v != null ){
            // The order of these labels must match cases 0 to 3 of the item listener.
            String[] itemList = { getString( R.string.share ), getString( R.string.set_the_desktop ), getString( R.string.info ), getString( R.string.delete ) };
            int id = v.getId();
            
            // Rejects ids from a list that has since shrunk.
            if( id < mImageList.size() ){
                final String path = mImageList.get( id ).getPath();
                
                DialogInterface.OnClickListener itemsListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ){
                        switch( which ){
                            case 0:{
                                /* 分享 */
                                Share.shareData( ListWindow.this, getString( R.string.share ), "", "", path );
                                
                                break;
                            }
                            case 1:{
                                /* 设为桌面 */
                                _setWallpaper( path );
                                
                                break;
                            }
                            case 2:{
                                /* 信息 */
                                _showInfoDialog( path );
                                
                                break;
                            }
                            case 3:{
                                /* 删除 */
                                if( _deleteFile( path ) ){
                                    // A deleted image may be the one open in the detail view, so
                                    // that view is closed first.
                                    if( mImageDetailed.getVisibility() == View.VISIBLE ){
                                        _hideDetailedInformation();
                                    }
                                    
                                    /* 更新视图文件 */
                                    _initPhotoList();
                              }
                              
                              break;
                            }
                            default:
                                break;
                        }
                    }
                };
                
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ){
                        ListDialog.close();
                    }
                };
                
                ListDialog.show( this, getString( R.string.options ), itemList, itemsListener, getString( R.string.cancel ), cancelListener );
            } else {
                Log.e( TAG, "_showListDialog(): v's id is error!" );
            }
        } else {
            Log.e( TAG, "_showListDialog(): v is null!" );
        }
        
        Log.d( TAG, "_showListDialog() end" );
    }
    
    /**
     * Decodes the image at screen width and applies it as the wallpaper. Exceptions are printed
     * and give false. The options handler ignores the result.
     */
    private boolean _setWallpaper( String path ){
        boolean result = false;
        
        Log.d( TAG, "_setWallpaper() start" );
        
        if( path != null && path.length() > 0 ){
            try{
                Bitmap bitmap = _getThumbnailByWidth( path, mOutMetrics.widthPixels );
                setWallpaper( bitmap );
                result = true;
            } catch( IOException e ){
                e.printStackTrace();
                result = false;
            } catch( Exception e ){
                e.printStackTrace();
                result = false;
            }
        } else {
            Log.e( TAG, "_setWallpaper(): path is null!" );
        }
        
        Log.d( TAG, "_setWallpaper() end" );
        
        return result;
    }
    
    /**
     * Shows a one-row list containing the image path, with only an OK button that closes it.
     */
    private void _showInfoDialog( String path ){
        if( path != null && path.length() > 0 ){
            String itemInfo = getString( R.string.path ) + ": " + path;
            final String[] itemList = { itemInfo };
            
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick( DialogInterface dialog, int which ){
                    ListDialog.close();
                }
            };
            
            ListDialog.show( this, getString( R.string.info ), itemList, null, getString( R.string.ok ), cancelListener  );
        } else {
            Log.e( TAG, "_showInfoDialog(): id is error!" );
        }
    }
    
    /**
     * Asks the image scanner to remove the file. It returns true for any non-empty path once that
     * call returns, and that result makes the caller rebuild the grid.
     */
    private boolean _deleteFile( String path ){
        boolean result = false;
        
        Log.d( TAG, "_deleteFile() start" );
        
        if( path != null && path.length() > 0 ){
            ImageScanner.deleteExternalImage( this, path );
            result = true;
        } else {
            Log.e( TAG, "_deleteFile(): path is null!" );
        }
        
        Log.d( TAG, "_deleteFile() end" );
        
        return result;
    }
    
    /**
     * Flips to the next image in two 100 ms halves. The first rotation, from 0 to -90, turns the
     * image edge-on. When it ends, the bitmap and id are swapped and the second rotation, from
     * -270 to -360, completes the turn from the other side. The next bitmap is decoded on the main
     * thread before anything moves.
     */
    private void _next( int id ){
        Log.d( TAG, "_next() start" );
        
        // With 5 images, index 4 is the last, so it shows the "no more photos" toast instead.
        if( id < (mImageList.size() - 1) ){
            final int nextId = id + 1;
            final Bitmap nextBitmap = _getThumbnailByWidth( mImageList.get( nextId ).getPath(), mOutMetrics.widthPixels );
            // The rotation centre is the middle of the detail view, which is why that view is kept
            // INVISIBLE rather than GONE.
            final float centerX = mImageDetailed.getWidth() / 2.0f;
            final float centerY = mImageDetailed.getHeight() / 2.0f ;
            final Rotate3DAnimation rotation90To0 = new Rotate3DAnimation( -270, -360, centerX, centerY, 0, false );
            rotation90To0.setDuration( ROTATION_ANIM_DURATION );
            rotation90To0.setFillAfter( true );
            rotation90To0.setInterpolator( new DecelerateInterpolator() );
            final Rotate3DAnimation rotation180To90 = new Rotate3DAnimation( 0, -90, centerX, centerY, 0, false );
            rotation180To90.setDuration( ROTATION_ANIM_DURATION );
            rotation180To90.setFillAfter( true );
            rotation180To90.setInterpolator( new AccelerateDecelerateInterpolator() );
            rotation180To90.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {
                      
                }
            
                @Override
                public void onAnimationRepeat(Animation animation) {
                      
                }
            
                @Override
                public void onAnimationEnd(Animation animation) {
                    mImageDetailed.setImageBitmap( nextBitmap );
                    // The id changes only after the first half ends, so a swipe during that half
                    // still uses the old index.
                    mImageDetailed.setId( nextId );
                    mImageDetailed.startAnimation( rotation90To0 );
                }
            });
            mImageDetailed.startAnimation( rotation180To90 );
        } else {
            Toast.makeText( this, getString( R.string.no_more_photos ), Toast.LENGTH_SHORT ).show();
        }
        
        Log.d( TAG, "_next() end" );
    }
    
    /**
     * Mirror of _next: it turns from 0 to 90, swaps in the previous image, then goes from 270 to
     * 360, flipping the opposite way.
     */
    private void _prev( int id ){
        Log.d( TAG, "_prev() start" );
        
        // Index 0 has no predecessor and gets the toast instead.
        if( id > 0 ){
            final int prevId = id - 1;
            final Bitmap prevBitmap = _getThumbnailByWidth( mImageList.get( prevId ).getPath(), mOutMetrics.widthPixels );
            final float centerX = mImageDetailed.getWidth() / 2.0f;
            final float centerY = mImageDetailed.getHeight() / 2.0f ;
            final Rotate3DAnimation rotation90To180 = new Rotate3DAnimation( 270, 360, centerX, centerY, 0, false );
            rotation90To180.setDuration( ROTATION_ANIM_DURATION );
            rotation90To180.setFillAfter( true );
            rotation90To180.setInterpolator( new DecelerateInterpolator() );
            final Rotate3DAnimation rotation0To90 = new Rotate3DAnimation( 0, 90, centerX, centerY, 0, false );
            rotation0To90.setDuration( ROTATION_ANIM_DURATION );
            rotation0To90.setFillAfter( true );
            rotation0To90.setInterpolator( new AccelerateDecelerateInterpolator() );
            rotation0To90.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {
                      
                }
            
                @Override
                public void onAnimationRepeat(Animation animation) {
                  
                }
            
                @Override
                public void onAnimationEnd(Animation animation) {
                    mImageDetailed.setImageBitmap( prevBitmap );
                    mImageDetailed.setId( prevId );
                    mImageDetailed.startAnimation( rotation90To180 );
                }
            });
            mImageDetailed.startAnimation( rotation0To90 );
        } else {
            Toast.makeText( this, getString( R.string.no_more_photos ), Toast.LENGTH_SHORT ).show();
        }
        
        Log.d( TAG, "_prev() end" );
    }
    
    /**
     * Binds Bitmap values to image views and returns true. Any other view and value pair returns
     * false, so the adapter falls back to its default binding, which is how the name text is set.
     */
    private class ListViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue( View view, Object data, String textRepresentation ) {
            boolean result = false;
            
            if( (view instanceof ImageView) && (data instanceof Bitmap) ) {
                ImageView imageView = (ImageView)view;
                Bitmap bmp = (Bitmap)data;
                imageView.setImageBitmap( bmp );
                result = true;
            }
            
            return result;
        }
    }  
}
