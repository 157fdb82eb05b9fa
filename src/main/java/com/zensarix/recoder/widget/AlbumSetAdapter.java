/*
 * Lays out BrowserItems grouped under integer date keys as one flat list: a title row for each
 * date, followed by that date's item rows, newest key first. setData stores the groups, and
 * initData flattens them into position maps: mTitleLocation for titles and mBrowserList for rows,
 * with mCount as the total. getView picks the row kind by position. Item rows are either text rows
 * that also mark downloaded videos, or thumbnail tiles with multi-select, chosen by
 * mCanInSelectedMode. Selected items are kept as paths and reported through SelectedCallback.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.Main2Activity;
import com.zensarix.recoder.imageloader.ImageLoader;
import com.zensarix.recoder.network.BrowserItem;
import com.danikula.videocache.ProxyCacheUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AlbumSetAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Items per row: initData puts at most this many items in each row, while the tile layout has
     * only two slots.
     */
    public static final int COLUMN = 1;
    private Context mContext;
    private SparseArray<List<BrowserItem>> mBrowserItems;
    /**
     * Maps position to row items for item positions only; built by initData and null until setData
     * has been called with non-null data.
     */
    private SparseArray<List<BrowserItem>> mBrowserList = null;
    private ImageLoader mImageLoader;
    private List<BrowserItem> mImageItemList = new ArrayList<>();
    private List<Integer> mTitleList = new ArrayList<>();
    private int mCount = 0;
    /**
     * Maps position to date key for title positions; getItemViewType treats any position found
     * here as a title.
     */
    private SparseIntArray mTitleLocation = new SparseIntArray();
    private String mDevId = "";
    /**
     * Paths of selected items, each stored once; a tile shows as activated when its path is in
     * this list.
     */
    private List<String> mSelectedList = new ArrayList<>();
    private boolean mInSelectedMode = false;
    private boolean mCanInSelectedMode = false;
    private SelectedCallback mSelectedCallback;

    public AlbumSetAdapter(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.newInstance(mContext);
    }

    public void setData(SparseArray<List<BrowserItem>> items) {
        mBrowserItems = items;
        initData();
        notifyDataSetChanged();
    }

    public void setDevId(String devId) {
        mDevId = devId;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Title positions have no entry in mBrowserList, so they return null; item positions
        // return the row's first item.
        List<BrowserItem> list = mBrowserList.get(position);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Titles and rows get separate recycling pools, so a title view is never handed to a row,
        // and the tag casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // The -1 default marks positions that are not titles; a title whose key is negative would
        // be typed as a row.
        if (mTitleLocation.get(position, -1) >= 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == 1) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int pos, View v, ViewGroup group) {
        int viewType = getItemViewType(pos);
        switch(viewType) {
            case 0: {
                v = getTitleView(pos, v, group);
                break;
            }
            case 1: {
                // Only the local album selects: its rows are tiles with click and long click.
                v = mCanInSelectedMode ? getItemView(pos, v, group) : getItemChile(pos, v, group);
            }
            default:
                break;
        }
        return v;
    }

    public View getTitleView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The key packs the date as decimal digits yyyymmdd: a key of 12345678 gives year 1234,
        // month 56 and day 78.
        int dateKey = mTitleLocation.get(pos);
        int year = dateKey / (1 * 100 * 100);
        int month = dateKey / (1 * 100) % 100;
        int day = dateKey % (1 * 100);
        viewHolder.textView.setText(mContext.getString(R.string.date_type, year, month, day));
        return convertView;
    }

    public View getItemChile(int pos, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child, null);
            viewHolder = new ViewHolderChild(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderChild) convertView.getTag();
        }

        // Only the row's first item is shown; with COLUMN set to 1, that is the whole row.
        List<BrowserItem> list = mBrowserList.get(pos);
        String fileName = list.get(0).getReadablName();

        // A video counts as downloaded when a file with its save name exists in the device's
        // folder, and such a row is drawn in blue.
        String savePath = mContext.getExternalFilesDir("").getAbsolutePath() + File.separator +
                mDevId + File.separator + list.get(0).getSaveMp4FileName();
        if (new File(savePath).exists()) {
            viewHolder.textView.setTextColor(Color.BLUE);
        } else {
            // Rebuilds the request URL for this file; the cache file name is the MD5 of this exact
            // string, so changing any part of it makes the lookup miss.
            String url = "http://" + Config.HOST + ":" + Config.PORT + "?id=1006&type=2&store=1&file=" +
                    URLEncoder.encode(list.get(0).getPath());
            String videoFileName = ProxyCacheUtils.computeMD5(Uri.parse(url).toString());
            String videoCachePath = mContext.getExternalCacheDir() + File.separator + "video-cache"
                    + File.separator + videoFileName + ".mp4";
            File f = new File(videoCachePath);
            if ( f.exists()) {
                // move a fully cached video into the device's save folder
                File saveFile = new File(savePath);
                if (!saveFile.getParentFile().exists()) {
                    saveFile.getParentFile().mkdirs();
                }
                // After the move, the next bind finds the file at savePath and takes the first
                // branch.
                f.renameTo(saveFile);
                Log.d("tag", "renameTo  " + f.getName() + "-->" + saveFile.getName());
                viewHolder.textView.setTextColor(Color.BLUE);
            } else {
                viewHolder.textView.setTextColor(Color.BLACK);
            }
        }

        viewHolder.textView.setText(fileName);

        return convertView;
    }

    public View getItemView(int pos, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list, null);
            viewHolder = new ViewHolderItem(convertView);
            // Listeners are attached once per inflated row; each tile's tag is set to its item on
            // every bind, so onClick reads the current item.
            viewHolder.squareLayout1.setOnClickListener(this);
            viewHolder.squareLayout2.setOnClickListener(this);
            viewHolder.squareLayout1.setOnLongClickListener(this);
            viewHolder.squareLayout2.setOnLongClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        List<BrowserItem> list = mBrowserList.get(pos);
        for (int i = 0; i < list.size(); i++) {
            viewHolder.squareLayouts[i].setVisibility(View.VISIBLE);
            BrowserItem item = list.get(i);
            if (item.getMimeType().equals("mp4")) {
                viewHolder.videoHints[i].setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoHints[i].setVisibility(View.GONE);
            }
            viewHolder.titles[i].setText(item.getReadablName());
            mImageLoader.loadImage(item.getPath(), viewHolder.imageViews[i], true);
            viewHolder.squareLayouts[i].setTag(item);

            // Activated state is restored from mSelectedList on every bind, because a recycled
            // tile keeps the state of the item it showed before.
            if (!TextUtils.isEmpty(item.getPath()) && mSelectedList.contains(item.getPath())) {
                viewHolder.squareLayouts[i].setActivated(true);
            } else {
                viewHolder.squareLayouts[i].setActivated(false);
            }
        }

        // Hides unused slots but keeps their space; every row holds at least one item, so with
        // COLUMN at 1 this loop never runs.
        for (int i = list.size(); i < COLUMN; i++) {
            viewHolder.squareLayouts[i].setVisibility(View.INVISIBLE);
            viewHolder.titles[i].setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void initData() {
        // Null data only sets the count to zero; the maps built from earlier data stay as they
        // were.
        if (mBrowserItems == null) {
            mCount = 0;
            return;
        }
        mCount = 0;
        mTitleList = new ArrayList<>();
        mTitleLocation = new SparseIntArray();
        mBrowserList = new SparseArray<>();
        mImageItemList.clear();

        // newest group first: a title row followed by its item rows
        for (int i = mBrowserItems.size() - 1; i >= 0; i--) {
            // SparseArray keeps its keys in ascending order, so walking the indices downward emits
            // the largest key first. With COLUMN at 1, groups A (2 items) and B (1 item), where B
            // > A, give title B at 0, its row at 1, title A at 2, its rows at 3 and 4, and mCount
            // 5.
            int key = mBrowserItems.keyAt(i);
            List<BrowserItem> value = mBrowserItems.valueAt(i);
            if ( value == null || value.isEmpty()) {
                continue;
            }

            mTitleList.add(key);
            mTitleLocation.put(mCount, key);
            mCount++;

            // Ceiling of size / COLUMN in integer math: 3 items with COLUMN 2 give (3 - 1) / 2 + 1
            // = 2 rows. Size is at least 1 here, so every group gets a row.
            int row = (value.size() - 1) / COLUMN + 1;
            for(int j = 0; j < row; j++) {
                List<BrowserItem> rowItems = new ArrayList<>();
                for(int k = 0; k < COLUMN; k++) {
                    // Ends the last row early when fewer than COLUMN items remain: with 3 items
                    // and COLUMN 2, row 1 has 3 - 2 = 1 item left, so k = 1 breaks.
                    if (k >= value.size() - j * COLUMN) {
                        break;
                    }
                    BrowserItem browserItem = value.get(j * COLUMN + k);
                    rowItems.add(browserItem);

                    if (!"mp4".equals(browserItem.getMimeType())) {
                        mImageItemList.add(browserItem);
                    }
                }
                mBrowserList.put(mCount, rowItems);
                mCount++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        BrowserItem item = (BrowserItem) v.getTag();
        // In selection mode a tap flips the tile: the opposite of its current activated flag is
        // passed to selectItem before the view itself is updated.
        if (mInSelectedMode) { // selected
            selectItem(item.getPath(), !v.isActivated());
            v.setActivated(!v.isActivated());
            return;
        }
        Intent i = new Intent(mContext, Main2Activity.class);
        i.putExtra(Main2Activity.KEY_PLAY_ITEM, item);
        mContext.startActivity(i);
    }

    @Override
    public boolean onLongClick(View v) {
        // Enters selection mode only when allowed, then reuses onClick, so the long-pressed tile
        // is toggled or, outside the mode, opened. Returning true consumes the press.
        if (mCanInSelectedMode) {
            inSelectedMode(true);
        }
        onClick(v);
        return true;
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    public void setSelectedCallback(SelectedCallback callback) {
        mSelectedCallback = callback;
    }

    /**
     * Chooses the row layout in getView; both row layouts share view type 1, so set this before
     * rows are drawn and leave it unchanged.
     */
    public void setCanInSelected(boolean can) {
        mCanInSelectedMode = can;
    }

    public void finishSelectedMode() {
        inSelectedMode(false);
        mSelectedList.clear();
        notifyDataSetChanged();
    }

    private void inSelectedMode(boolean in) {
        if (mInSelectedMode != in) {
            mInSelectedMode = in;

            if (mSelectedCallback != null) {
                mSelectedCallback.onSelectedModeChanged(in);
            }
        }
    }

    private void selectItem(String path, boolean select) {
        if (select) {
            if (!mSelectedList.contains(path)) {
                mSelectedList.add(path);

                if (mSelectedCallback != null) {
                    mSelectedCallback.onSelectedChanged(path, true);
                }
            }
        } else {
            mSelectedList.remove(path);
            if (mSelectedCallback != null) {
                mSelectedCallback.onSelectedChanged(path, false);
            }
        }
    }

    public List<String> getSelectedList() {
        // Returns the adapter's own list, so changes made by the caller alter the selection.
        return mSelectedList;
    }

    public interface SelectedCallback {
        void onSelectedChanged(String path, boolean select);
        void onSelectedModeChanged(boolean select);
    }

    class ViewHolder {
        @BindView(R.id.textView)
        TextView textView;

        ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }

    static class ViewHolderItem {
        @BindView(R.id.imageView1)
        ImageView imageView1;
        @BindView(R.id.imageView2)
        ImageView imageView2;
        @BindView(R.id.squareLayout1)
        SquareLayout squareLayout1;
        @BindView(R.id.squareLayout2)
        SquareLayout squareLayout2;
        @BindView(R.id.file_video_hint2)
        ImageView videoHint2;
        @BindView(R.id.file_video_hint1)
        ImageView videoHint1;
        @BindView(R.id.title1)
        TextView title1;
        @BindView(R.id.title2)
        TextView title2;

        /**
         * Index-based access to the two tiles so getItemView can fill slot i in a loop; these are
         * copied from the bound fields, so they must be filled after ButterKnife.bind.
         */
        ImageView[] imageViews = new ImageView[2];
        SquareLayout[] squareLayouts = new SquareLayout[2];
        TextView[] titles = new TextView[2];
        ImageView[] videoHints = new ImageView[2];

        ViewHolderItem(View rootView) {
            ButterKnife.bind(this, rootView);
            imageViews[0] = imageView1;
            imageViews[1] = imageView2;
            squareLayouts[0] = squareLayout1;
            squareLayouts[1] = squareLayout2;
            titles[0] = title1;
            titles[1] = title2;
            videoHints[0] = videoHint1;
            videoHints[1] = videoHint2;
        }
    }

    static class ViewHolderChild {
        @BindView(R.id.textView)
        TextView textView;

        ViewHolderChild(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }
}
