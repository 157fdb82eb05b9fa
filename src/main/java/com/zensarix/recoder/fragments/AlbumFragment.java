/*
 * Shows the local files dated today in a grid. AlbumLoader reads the device's local browser list
 * on a background thread and drops every item stamped before local midnight, and onLoadFinished
 * hands the rest to the adapter. A file-update listener is registered in onStart and unregistered
 * in onStop, and each update restarts the loader so the grid refreshes. The view binding made in
 * onCreateView is released in onDestroyView, while the adapter lives from onCreate for the whole
 * fragment.
 */
package com.zensarix.recoder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zensarix.recoder.R;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.FileUpdateManager;
import com.zensarix.recoder.util.FileUtils;
import com.zensarix.recoder.widget.AlbumAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<BrowserItem>> {
    private static final String TAG = "AlbumFragment";
    GridView gridView;
    private Unbinder unbinder;
    private AlbumAdapter mAdapter;
    /**
     * Only ever holds false.
     */
    private boolean canLoadAlarmFiles = false;
    /**
     * Built in onCreate so that onStart and onStop pass the same instance to register and
     * unregister.
     */
    private FileUpdateManager.OnFileUpdateListener mListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new AlbumAdapter(getActivity());

        mListener = new FileUpdateManager.OnFileUpdateListener() {
            @Override
            public void onFileUpdate(String filePath) {
                Log.d(TAG, "onFileUpdate ---> " + filePath);
                // runOnUiThread puts restartLoader on the UI thread, whichever thread delivers the
                // update.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoaderManager().restartLoader(0, null, AlbumFragment.this);
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        // The bind fills gridView, so it has to come before setAdapter below.
        unbinder = ButterKnife.bind(this, rootView);
        gridView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FileUpdateManager.newInstance().register(mListener);
        // initLoader reuses an existing loader with id 0 on later starts, and
        // AlbumLoader.onStartLoading then forces a fresh load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FileUpdateManager.newInstance().unregister(mListener);
    }

    @Override
    public Loader<List<BrowserItem>> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<BrowserItem>> loader, List<BrowserItem> data) {
        // data is null when the local list could not be read, and it is passed on unchanged.
        mAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<BrowserItem>> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static class AlbumLoader extends AsyncTaskLoader<List<BrowserItem>> {

        public AlbumLoader(Context context) {
            super(context);
        }

        @Override
        public List<BrowserItem> loadInBackground() {
            Log.d("AlbumLoader", "loadAlbum");

            // getDate() is in seconds, which is why the comparison below multiplies it by 1000.
            List<BrowserItem> items = FileUtils.getLocalBrowserList(getContext(), ClientCommand.FILE_TYPE_ALL);
            if (items == null) {
                return null;
            }
            List<BrowserItem> removeItems = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Formatting now as yyyyMMdd and parsing it back gives local midnight in milliseconds.
            String todayStr = sdf.format(new Date());
            long todayTime = 0;
            try {
                todayTime = sdf.parse(todayStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // keep only today's files
            for (BrowserItem item : items) {
                // Example: an item stamped 3600 s before midnight gives 1000 × (midnight_s − 3600)
                // < todayTime, so it is removed.
                if (item.getDate() * 1000L < todayTime) {
                    removeItems.add(item);
                }
            }
            // Removal happens after the loop because removing inside a for-each would throw
            // ConcurrentModificationException.
            items.removeAll(removeItems);
            return items;
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start runs a full reload.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Cancels any load still running once the loader is reset.
            onStopLoading();
        }
    }
}
