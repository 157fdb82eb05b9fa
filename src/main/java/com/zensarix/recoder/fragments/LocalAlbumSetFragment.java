/*
 * Lists media files stored on the device, grouped by day, and lets the user share or delete a
 * selection. A LocalAlbumSetLoader asks FileUtils for the files of mFileType, sorts them newest
 * first and buckets them into a SparseArray keyed by day. Deletion runs on a background thread,
 * then restarts that loader on the UI thread so the list reflects what is left on disk.
 */
package com.zensarix.recoder.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.zensarix.recoder.R;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LocalAlbumSetFragment extends AlbumSetFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables selection in the adapter; its selected list of file paths feeds both the delete
        // and share actions.
        mAdapter.setCanInSelected(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The device filters do not apply to local files: the type comes from the arguments.
    }

    @Override
    protected void deleteSelectedItems() {
        // The dialog cannot be cancelled, so it blocks the screen until the deleting thread
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        new Thread() {

            @Override
            public void run() {
                Iterator<String> iterator = mAdapter.getSelectedList().iterator();
                while (iterator.hasNext()) {
                    // Each selected entry is treated as a file path. Missing files are skipped,
                    // and the result of delete is not checked.
                    File file = new File(iterator.next());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Back on the UI thread: close the dialog, end selection mode and reload the list.
                // A screen left meanwhile lists the files again when it is next started.
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the fragment may be detached between posting this
                        // runnable and its run.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        mActionMode.finish();
                        getLoaderManager().restartLoader(0, null, LocalAlbumSetFragment.this);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void shareSelectedItems() {
        Intent intent;
        // One selected file goes out with ACTION_SEND and a single stream. Any other count,
        // including zero, uses ACTION_SEND_MULTIPLE with a list of file Uris.
        if (mAdapter.getSelectedSize() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            Uri path = Uri.fromFile(new File(mAdapter.getSelectedList().get(0)));
            if (mFileType == ClientCommand.FILE_TYPE_IMAGE) {
                intent.setType("image/*");
            } else if (mFileType == ClientCommand.FILE_TYPE_VIDEO) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, path);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            List<Uri> uris = new ArrayList<Uri>();
            Iterator<String> iterator = mAdapter.getSelectedList().iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                Log.v("LocalAlbumSetFragment", "share path ---> " + path);
                uris.add(Uri.fromFile(new File(path)));
            }
            if (mFileType == ClientCommand.FILE_TYPE_IMAGE) {
                intent.setType("image/*");
            } else if (mFileType == ClientCommand.FILE_TYPE_VIDEO) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
            }
            // The cast holds because uris was created as an ArrayList.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public Loader<SparseArray<List<BrowserItem>>> onCreateLoader(int id, Bundle args) {
        // The loader captures the current mFileType, so a restartLoader call is needed for a
        // changed type to take effect.
        return new LocalAlbumSetLoader(getActivity(), mFileType);
    }

    public static class LocalAlbumSetLoader extends AsyncTaskLoader<SparseArray<List<BrowserItem>>> {
        private int mFileType;

        public LocalAlbumSetLoader(Context context, int fileType) {
            super(context);
            mFileType = fileType;
        }

        @Override
        public SparseArray<List<BrowserItem>> loadInBackground() {
            Log.d("LocalAlbumSetLoader", "loadLocalAlbumSet");
            List<BrowserItem> resultList = FileUtils.getLocalBrowserList(getContext(), mFileType);
            SparseArray<List<BrowserItem>> result = null;
            // A null or empty file list makes the loader deliver null instead of an empty
            // SparseArray.
            if (resultList != null && !resultList.isEmpty()) {
                BrowserItem[] array = new BrowserItem[resultList.size()];
                array = resultList.toArray(array);
                Arrays.sort(array, COMPARATOR);
                if (array.length > 0) {
                    result = new SparseArray<>();
                }
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                for (int i = 0; i < array.length; i++) {
                    // getDate is in seconds, so it is scaled to milliseconds and formatted in the
                    // default time zone as an eight-digit yyyyMMdd value, which fits easily in an
                    // int.
                    String dayString = sf.format(new Date(array[i].getDate() * 1000L));
                    int key = Integer.valueOf(dayString);
                    Log.d("LocalAlbumSetLoader", "key ---> " + key + ",value ---> " + array[i]);
                    // Because the array is already sorted newest first, each day's list keeps that
                    // order, while SparseArray keeps its day keys in ascending order.
                    List<BrowserItem> dayItems = result.get(key);
                    if (dayItems == null) {
                        dayItems = new ArrayList<>();
                        result.put(key, dayItems);
                    }
                    dayItems.add(array[i]);
                }
            }
            return result;

        }

        @Override
        protected void onStartLoading() {
            // Every start forces a fresh load with no cached result, so returning to the screen
            // rereads the files.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
        }
    }

    public static final Comparator<BrowserItem> COMPARATOR = new Comparator<BrowserItem>() {

        @Override
        public int compare(BrowserItem lhs, BrowserItem rhs) {
            long lDate = lhs.getDate();
            long rDate = rhs.getDate();
            // Compares the values directly instead of subtracting them, so long differences never
            // overflow an int. Later dates come first and equal dates tie.
            return lDate < rDate ? 1 : (lDate == rDate ? 0 : -1);
        }
    };
}
