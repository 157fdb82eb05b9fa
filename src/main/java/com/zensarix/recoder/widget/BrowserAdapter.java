/*
 * Pages through a list of BrowserItem images in a ViewPager. Each item's path is loaded into one
 * of four ImageViews, reused in turn by position modulo 4; a view is added to the container on
 * instantiate and removed on destroy.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensarix.recoder.imageloader.ImageLoader;
import com.zensarix.recoder.network.BrowserItem;

import java.util.List;

public class BrowserAdapter extends PagerAdapter {
    private Context mContext;
    private List<BrowserItem> mBrowserItemList;
    /**
     * Four views created up front; page p uses slot p % 4, so pages 1 and 5 share one view.
     */
    private ImageView[] imageViews = new ImageView[4];

    public BrowserAdapter(Context context, List<BrowserItem> list) {
        mContext = context;
        mBrowserItemList = list;
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = getImageView();
        }
    }

    private ImageView getImageView() {
        return new ImageView(mContext);
    }

    @Override
    public int getCount() {
        return mBrowserItemList == null ? 0 : mBrowserItemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews[position % imageViews.length];
        container.addView(imageView);
        // Loads into the reused view, replacing the image it held for an earlier position.
        ImageLoader.newInstance(mContext).loadLargeImage(mBrowserItemList.get(position).getPath(), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the pooled view found by slot rather than the passed object; for a given
        // position both are the same view.
        container.removeView(imageViews[position % imageViews.length]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
