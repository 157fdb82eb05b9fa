/*
 * Loads bitmaps into ImageViews through a two-level memory cache, hands misses to an
 * AnsyImageLoader built with mMainHandler, and handles the result messages on that handler. A hit
 * in the byte-bounded LruCache is shown at once. Bitmaps the LruCache drops move into a 15-entry
 * soft-reference map, and a hit there is promoted back. On a miss the view shows a gray
 * placeholder and is recorded against its url in a WeakHashMap, so the handler can paint every
 * view still waiting for that url. Large-image loads and file downloads follow the same
 * register-then-notify path with their own maps.
 */
package com.zensarix.recoder.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.zensarix.recoder.network.ConnectManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

    /**
     * Values of Message.what handled by mMainHandler, as success and failure pairs for normal
     * loads, large loads and downloads.
     */
    public static final int MSG_LOAD_SUCCESS = 0;
    public static final int MSG_LOAD_FAILUE = 1;

    public static final int MSG_LOAD_LARGE_SUCCESS = 2;
    public static final int MSG_LOAD_LARGE_FAILUE = 3;

    public static final int MSG_DOWNLOAD_SUCCESS = 4;
    public static final int MSG_DOWNLOAD_FAIRLUE = 5;

    private static ImageLoader mImageLoader;

    /**
     * One shared placeholder instance is set on every view whose bitmap is missing.
     */
    private static final Drawable DEFAULT_DRAWABLE = new ColorDrawable(Color.LTGRAY);
    private static final int SOFT_CACHE_SIZE = 15;// 软引用缓存容量
    private LruCache<String, Bitmap> mLruCache;
    /**
     * Filled only from mLruCache removals; soft references let the VM reclaim these bitmaps, so a
     * key can be present with a cleared reference.
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

    private Context mContext;
    private AnsyImageLoader mAnsyImageLoader;
    /**
     * Keys are weak, so a garbage-collected view drops out. A view holds one url, so a newer
     * request for the same view replaces the older one, and the older result no longer paints it.
     */
    private WeakHashMap<ImageView, String> map = new WeakHashMap<ImageView, String>();
    private WeakHashMap<ImageView, String> largeMag = new WeakHashMap<ImageView, String>();
    /**
     * Listeners are keyed weakly to the url each one waits for; startDownload allows one pending
     * url per listener.
     */
    private WeakHashMap<OnDownloadListener, String> downloadMap = new WeakHashMap<OnDownloadListener, String>();

    /**
     * Created without a Looper argument, so handleMessage runs on the thread that first calls
     * newInstance; every view update and map edit in it happens there.
     */
    private Handler mMainHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            String url;
            List<ImageView> keyToRemove;

            switch (msg.what) {

                case MSG_LOAD_SUCCESS:
                    // The bitmap is cached before views are painted, so a later loadImage for this
                    // url hits memory.
                    Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) msg.obj;
                    mLruCache.put(entry.getKey(), entry.getValue());

                    // Matching views are removed after the loop, because removing them from the
                    // WeakHashMap while iterating its key set would throw
                    // ConcurrentModificationException.
                    keyToRemove = new ArrayList<ImageView>();

                    for (ImageView imageView : map.keySet()) {
                        if (map.get(imageView).equals(entry.getKey())) {
                            imageView.setImageBitmap(entry.getValue());
                            keyToRemove.add(imageView);
                        }
                    }

                    for (ImageView imageView : keyToRemove) {
                        map.remove(imageView);
                    }

                    break;

                case MSG_LOAD_FAILUE:
                    url = (String) msg.obj;

                    // Restarts the load only if some view still waits for the url, and the break
                    // keeps it to one restart per message; waiting views stay registered for the
                    // next result.
                    for (String waitingUrl : map.values()) {
                        if (waitingUrl.equals(url)) {
                            mAnsyImageLoader.startLoading(url);
                            break;
                        }
                    }

                    break;

                case MSG_LOAD_LARGE_SUCCESS:
                    // Unlike MSG_LOAD_SUCCESS, the large bitmap is only set on the views and never
                    // put into mLruCache.
                    Map.Entry<String, Bitmap> entryLarge = (Map.Entry<String, Bitmap>) msg.obj;

                    keyToRemove = new ArrayList<ImageView>();

                    for (ImageView imageView : largeMag.keySet()) {
                        if (largeMag.get(imageView).equals(entryLarge.getKey())) {
                            imageView.setImageBitmap(entryLarge.getValue());
                            keyToRemove.add(imageView);
                        }
                    }

                    for (ImageView imageView : keyToRemove) {
                        largeMag.remove(imageView);
                    }

                    break;

                case MSG_LOAD_LARGE_FAILUE:
                    url = (String) msg.obj;

                    // Views are only unregistered; each keeps what it already showed, either the
                    // placeholder or the cached preview set by loadLargeImage.
                    keyToRemove = new ArrayList<ImageView>();

                    for (ImageView imageView : largeMag.keySet()) {
                        if (largeMag.get(imageView).equals(url)) {
                            keyToRemove.add(imageView);
                        }
                    }

                    for (ImageView imageView : keyToRemove) {
                        largeMag.remove(imageView);
                    }

                    break;

                case MSG_DOWNLOAD_SUCCESS:
                // Both outcomes share one path: each listener waiting for the url gets the result
                // as the success flag and is then unregistered.
                case MSG_DOWNLOAD_FAIRLUE:
                    String urlName = (String) msg.obj;

                    Log.d("TAG", "send down load message: " + urlName);

                    List<OnDownloadListener> listeners = new ArrayList<OnDownloadListener>();

                    for (OnDownloadListener listener : downloadMap.keySet()) {
                        if (downloadMap.get(listener).equals(urlName)) {
                            listener.onDownloadComplete(urlName, msg.what == MSG_DOWNLOAD_SUCCESS);
                            listeners.add(listener);
                        }
                    }

                    for (OnDownloadListener listener : listeners) {
                        downloadMap.remove(listener);
                    }
                    break;
            }
        }
    };

    public interface OnDownloadListener {

        void onDownloadComplete(String fileName, boolean success);
    }

    @SuppressWarnings("unchecked")
    private ImageLoader(Context context) {
        this.mContext = context;
        this.mAnsyImageLoader = new AnsyImageLoader(context, mMainHandler);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // getMemoryClass is in megabytes, so the limit is a quarter of it in bytes; a memory class
        // of 64 gives 1024*1024*64/4 = 16777216.
        mLruCache = new LruCache<String, Bitmap>(1024 * 1024 * memoryClass / 4) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // An entry costs its bitmap's byte size; a 100x100 ARGB_8888 bitmap has 400 row
                // bytes and counts 40000.
                return value != null ? value.getRowBytes() * value.getHeight() : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // This runs on eviction and also when a put replaces a key, so the old bitmap
                // moves to the soft level. mSoftCache is assigned after this cache, which works
                // because removals happen only on later puts.
                if (oldValue != null)
                    mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
        };

        // The map is access-ordered (third argument true), so get refreshes an entry, and
        // removeEldestEntry drops the least recently used entry once a 16th is added.
        mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > SOFT_CACHE_SIZE;
            }

            private static final long serialVersionUID = 6040103833179403725L;
        };

    }

    public static ImageLoader newInstance(Context context) {
        if (mImageLoader == null) {
            // Stores the application context rather than the caller's, so the singleton does not
            // keep an Activity alive.
            mImageLoader = new ImageLoader(context.getApplicationContext());
        }

        return mImageLoader;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, true);
    }

    /**
     * With cacheLocal true, a miss starts a load only when a file named after the url's last path
     * segment exists in the local media directory; with false it always loads.
     */
    public void loadImage(String url, ImageView imageView, boolean cacheLocal) {
        Bitmap bitmap = null;
        // A soft-cache hit is promoted into mLruCache. The soft entry is removed either way, which
        // also discards references the collector has already cleared.
        if ((bitmap = mLruCache.get(url)) == null) {
            SoftReference<Bitmap> softReference = mSoftCache.get(url);
            if (softReference != null) {
                bitmap = softReference.get();
            }
            if (bitmap != null) {
                mLruCache.put(url, bitmap);
            }
            mSoftCache.remove(url);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(DEFAULT_DRAWABLE);

            // For a url ending in a/b.jpg, the file checked is b.jpg inside getLocalMediaDir.
            File file = new File(ConnectManager.newInstance(mContext).getLocalMediaDir(), new File(url).getName());
            if (cacheLocal && !file.exists()) {
                return;
            }

            map.put(imageView, url);
            mAnsyImageLoader.startLoading(url);
        }
    }

    public void loadLargeImage(String url, ImageView imageView) {
        Bitmap bitmap = null;
        if ((bitmap = mLruCache.get(url)) == null) {
            SoftReference<Bitmap> softReference = mSoftCache.get(url);
            if (softReference != null) {
                bitmap = softReference.get();
            }
            if (bitmap != null) {
                mLruCache.put(url, bitmap);
            }
            mSoftCache.remove(url);
        }

        // A cached bitmap is only a preview here: the view is registered and a large load starts
        // even on a hit.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(DEFAULT_DRAWABLE);
        }

        largeMag.put(imageView, url);
        mAnsyImageLoader.startLoadingLarge(url);
    }

    public String startDownload(String url, ImageLoader.OnDownloadListener onDownloadListener) {
        // A listener that is already waiting keeps its first url: the call returns that url and
        // starts nothing, even if url differs.
        if (downloadMap.containsKey(onDownloadListener)) {
            return downloadMap.get(onDownloadListener);
        }
        downloadMap.put(onDownloadListener, url);
        mAnsyImageLoader.startDownload(url);
        return url;
    }
}
