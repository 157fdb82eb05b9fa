/*
 * Runs image work for ImageLoader on a pool of three threads and reports each outcome to its
 * handler. Thumbnails and large images differ only in target size and message codes: both resolve
 * the url to a file on the calling thread, decode on a worker and post the result. Large loads and
 * downloads fetch device files with ClientCommand on the worker, using Config.HOST and Config.PORT
 * as they are when the task runs. With three tasks running at once, results can arrive in any
 * order.
 */
package com.zensarix.recoder.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.util.NetUtitls;

import java.io.File;
import java.util.AbstractMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background worker of ImageLoader. Results go to its handler as ImageLoader.MSG_*: a decoded
 * bitmap as a Map.Entry of url to bitmap, failures and download results with the url itself.
 * A url is a device path or an absolute local path; a device file's local copy is
 * <local media dir>/<name>.
 */
public class AnsyImageLoader {
    /**
     * Requested thumbnail edge in pixels; decode keeps both sides at least this large, so the
     * bitmap is usually bigger.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private Context mContext;
    private Handler mHandler;
    /**
     * Up to three tasks run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public AnsyImageLoader(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void startLoading(final String url) {
        final File file = getLocalFile(url);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A thumbnail never downloads: a device file without a local copy makes decode
                // return null and the failure code is posted.
                Bitmap bitmap = decode(file, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                post(url, bitmap, ImageLoader.MSG_LOAD_SUCCESS, ImageLoader.MSG_LOAD_FAILUE);
            }
        });
    }

    /**
     * Decodes at about screen size. A device file without a local copy is fetched first.
     */
    public void startLoadingLarge(final String url) {
        final File file = getLocalFile(url);
        // Screen size is read on the calling thread and captured for the task.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!file.exists()) {
                    // The download result is not checked; a missing or empty file makes decode
                    // return null, so the large failure code is posted.
                    new ClientCommand(Config.HOST, Config.PORT).getFileContent(url, file);
                }
                Bitmap bitmap = decode(file, width, height);
                post(url, bitmap, ImageLoader.MSG_LOAD_LARGE_SUCCESS, ImageLoader.MSG_LOAD_LARGE_FAILUE);
            }
        });
    }

    /**
     * Copies the device file to <local media dir>/<name>, the path FileUtils.openVideo opens.
     */
    public void startDownload(final String url) {
        // The target is always the local media dir plus the url's last path segment, even when url
        // is already a local path.
        final File file = new File(ConnectManager.newInstance(mContext).getLocalMediaDir(), new File(url).getName());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ClientCommand(Config.HOST, Config.PORT).getFileContent(url, file);
                // Success means a non-empty file exists afterwards, so a copy left from an earlier
                // download also counts.
                boolean success = file.exists() && file.length() > 0;
                // The message carries the url, not the local file, so the receiver maps it to the
                // local path itself.
                mHandler.obtainMessage(success ? ImageLoader.MSG_DOWNLOAD_SUCCESS
                        : ImageLoader.MSG_DOWNLOAD_FAIRLUE, url).sendToTarget();
            }
        });
    }

    // Resolved on the calling thread, since ConnectManager may only be created on a looper thread.
    private File getLocalFile(String url) {
        File file = new File(url);
        if (file.exists()) {
            return file;
        }
        // For example, url "/DCIM/a.jpg" not found locally maps to <local media dir>/a.jpg.
        return new File(ConnectManager.newInstance(mContext).getLocalMediaDir(), file.getName());
    }

    private void post(String url, Bitmap bitmap, int success, int failure) {
        // Receivers tell the cases apart by message code: success carries the url-to-bitmap entry,
        // failure only the url.
        if (bitmap != null) {
            mHandler.obtainMessage(success, new AbstractMap.SimpleEntry<String, Bitmap>(url, bitmap)).sendToTarget();
        } else {
            mHandler.obtainMessage(failure, url).sendToTarget();
        }
    }

    /**
     * Video: a frame from ThumbnailUtils. Image: decoded with the largest power-of-two sample size
     * that keeps both sides at least reqWidth x reqHeight. Null if the file cannot be decoded.
     */
    private static Bitmap decode(File file, int reqWidth, int reqHeight) {
        if (!file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        // NetUtitls decides from the path alone; such files skip the sampling below.
        if (NetUtitls.isSupportVideoThumbnails(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For 4000 x 3000 and a 256 x 256 request: 2 gives 2000 x 1500, 4 gives 1000 x 750, 8
        // gives 500 x 375, 16 would give 250 < 256, so 8 is used. If the bounds cannot be read,
        // outWidth is -1, the loop never runs and the sample size stays 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
