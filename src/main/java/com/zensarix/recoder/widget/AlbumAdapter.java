/*
 * Feeds a list of photo and video thumbnails from one flat list of BrowserItems. setData stores
 * the list, copies its non-mp4 entries into a separate image list, and refreshes the view. getView
 * draws each entry with its thumbnail and a video badge. A tap opens a video through FileUtils and
 * an image in BrowserActivity, which receives only the image list, so paging there skips videos.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.BrowserActivity;
import com.zensarix.recoder.imageloader.ImageLoader;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<BrowserItem> mBrowserItems;
    /**
     * Holds only the non-mp4 items from the last setData, in their original order; this is the
     * list passed to BrowserActivity.
     */
    private List<BrowserItem> mImageItems = new ArrayList<>();
    private ImageLoader mImageLoader;

    public AlbumAdapter(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.newInstance(mContext);
    }

    public void setData(List<BrowserItem> items) {
        mBrowserItems = items;

        // Cleared even when items is null, so a null setData leaves zero rows and no images.
        mImageItems.clear();
        if (mBrowserItems != null) {
            for (BrowserItem item: mBrowserItems) {
                if (!"mp4".equals(item.getMimeType())) {
                    mImageItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBrowserItems == null ? 0 : mBrowserItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
            viewHolder = new ViewHolder(convertView);
            // The listener is attached once per inflated view; the item it acts on is read from
            // the view's tag, which is reset on every bind.
            viewHolder.imageView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BrowserItem item = mBrowserItems.get(pos);
        String path = item.getPath();
        mImageLoader.loadImage(path, viewHolder.imageView);

        // mp4 items show the badge and every other type hides it, which also resets a recycled
        // view.
        if (item.getMimeType().equals("mp4")) {
            viewHolder.videoHint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoHint.setVisibility(View.GONE);
        }
        viewHolder.imageView.setTag(item);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        BrowserItem item = (BrowserItem) v.getTag();
        if ("mp4".equals(item.getMimeType())) {
            FileUtils.openVideo(mContext, item);
        } else {
            Intent i = new Intent(mContext, BrowserActivity.class);
            // The start index is the item's place in the image list, not its row; indexOf uses
            // equals, so the first equal item wins.
            i.putExtra("key_browser_current", mImageItems.indexOf(item));
            i.putParcelableArrayListExtra("key_browser_list", (ArrayList<? extends Parcelable>) mImageItems);
            mContext.startActivity(i);
        }
    }

    static class ViewHolder {
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.file_video_hint)
        ImageView videoHint;

        ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }
}
