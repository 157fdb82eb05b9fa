/*
 * Butter Knife binding for AlbumSetAdapter.ViewHolderItem. The constructor fills the image, square
 * frame, video badge and title fields for both tiles of an item_list row, and unbind nulls all of
 * them.
 */
package com.zensarix.recoder.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumSetAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  private AlbumSetAdapter.ViewHolderItem target;

  public AlbumSetAdapter$ViewHolderItem_ViewBinding(AlbumSetAdapter.ViewHolderItem target,
      View source) {
    this.target = target;

    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    // The two frames are looked up as SquareLayout, so the layout must use that class for these
    // ids or the lookup throws.
    target.squareLayout1 = Utils.findRequiredViewAsType(source, R.id.squareLayout1, "field 'squareLayout1'", SquareLayout.class);
    target.squareLayout2 = Utils.findRequiredViewAsType(source, R.id.squareLayout2, "field 'squareLayout2'", SquareLayout.class);
    // Fields are matched by id, so the order of these lookups does not matter; each one throws if
    // its view is missing.
    target.videoHint2 = Utils.findRequiredViewAsType(source, R.id.file_video_hint2, "field 'videoHint2'", ImageView.class);
    target.videoHint1 = Utils.findRequiredViewAsType(source, R.id.file_video_hint1, "field 'videoHint1'", ImageView.class);
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumSetAdapter.ViewHolderItem target = this.target;
    // Clearing target first makes any later unbind throw instead of nulling a holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView1 = null;
    target.imageView2 = null;
    target.squareLayout1 = null;
    target.squareLayout2 = null;
    target.videoHint2 = null;
    target.videoHint1 = null;
    target.title1 = null;
    target.title2 = null;
  }
}
