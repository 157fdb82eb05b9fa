/*
 * Runs file downloads on a fixed pool of four worker threads and reports each download's start,
 * success or failure back on the main thread through a DownloadCallback. Callers subclass the
 * inner ThreadPoolTask to supply download(File), then submit it with addAsyncTask, which records
 * it in asyncTasks and hands it to the pool. Each task posts LOAD_START, runs download against the
 * cache directory, then posts LOAD_SUCCESS or LOAD_FAILURE with its url. The main-thread handler
 * forwards these to the callback and, on failure, first drops every recorded task with that url.
 */
package com.zensarix.recoder.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownLoadManager {

    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FAILURE = 1;
    private static final int LOAD_START = 2;
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(4);
    private LinkedList<ThreadPoolTask> asyncTasks;
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever pool
     * thread sent the message; msg.obj is the task's url in all three cases.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    if (mCallback != null)
                        mCallback.onDownloadComplite((String) msg.obj);
                    break;
                case LOAD_START:
                    if (mCallback != null)
                        mCallback.onDownloadStart((String) msg.obj);
                    break;
                case LOAD_FAILURE:
                    String url=(String)msg.obj;
                    // Cleanup happens before the callback, so the callback already sees the failed
                    // url gone from asyncTasks.
                    removeLoadTask(url);
                    if (mCallback != null)
                        mCallback.onDownloadError((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Matches are collected first and removed in a second loop, because removing from asyncTasks
     * inside its own for-each would throw ConcurrentModificationException; both loops hold the
     * lock so concurrent addAsyncTask calls cannot interleave.
     */
    private void removeLoadTask(String url) {
        List<ThreadPoolTask> toRemove = new ArrayList<>();
        synchronized (asyncTasks) {
            for (ThreadPoolTask task : asyncTasks) {
                if (task.url.equals(url)) {
                    toRemove.add(task);
                }
            }
            for (ThreadPoolTask task : toRemove) {
                asyncTasks.remove(task);
            }
        }
    }

    private DownloadCallback mCallback;
    private File mCacheDir;

    public interface DownloadCallback {
        void onDownloadComplite(String url);

        void onDownloadError(String url);

        void onDownloadStart(String url);
    }


    /**
     * A missing cache directory is created here; a null cache is accepted and is simply passed on
     * to each task's download.
     */
    public FileDownLoadManager(File cache, DownloadCallback callback) {
        super();
        mCallback = callback;
        mCacheDir = cache;
        if (mCacheDir != null && !mCacheDir.exists())
            mCacheDir.mkdirs();
        asyncTasks = new LinkedList<>();
    }

    /**
     * The task is listed before it is submitted, so it is already recorded by the time a pool
     * thread can run it and report.
     */
    public void addAsyncTask(ThreadPoolTask r) {
        synchronized (asyncTasks) {
            asyncTasks.addLast(r);
        }
        mThreadPool.execute(r);
    }

    private ThreadPoolTask getAsyncTask() {
        synchronized (asyncTasks) {
            if (!(asyncTasks.size() > 0))
                return null;
            else return asyncTasks.removeFirst();
        }
    }

    /**
     * Non-static inner class, so each task is tied to one manager and uses that manager's handler
     * and cache directory.
     */
    public abstract class ThreadPoolTask implements Runnable {


        protected String url;

        public ThreadPoolTask(String url) {
            super();
            this.url = url;
        }

        public void run() {
            mMainHandler.sendMessage(mMainHandler.obtainMessage(LOAD_START, url));
            if (download(mCacheDir))
                mMainHandler.sendMessage(mMainHandler.obtainMessage(LOAD_SUCCESS, url));
            else
                mMainHandler.sendMessage(mMainHandler.obtainMessage(LOAD_FAILURE, url));
        }

        /**
         * Runs on a pool thread, so it may block; true reports success, false reports failure.
         */
        abstract boolean download(File cachedir);

        public String getURL() {
            return url;
        }
    }

    /**
     * shutdown lets already submitted tasks finish, but any later addAsyncTask call throws
     * RejectedExecutionException.
     */
    public void stop() {
        mThreadPool.shutdown();
    }


}
