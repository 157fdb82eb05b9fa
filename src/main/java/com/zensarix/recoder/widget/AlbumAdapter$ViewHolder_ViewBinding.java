/*
 * Butter Knife binding for AlbumAdapter.ViewHolder: the constructor fills its two image fields
 * from a row view, and unbind clears them.
 */
package com.zensarix.recoder.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder target;

  public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the view or belongs to a view of
    // another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.videoHint = Utils.findRequiredViewAsType(source, R.id.file_video_hint, "field 'videoHint'", ImageView.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.ViewHolder target = this.target;
    // A second unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.videoHint = null;
  }
}
