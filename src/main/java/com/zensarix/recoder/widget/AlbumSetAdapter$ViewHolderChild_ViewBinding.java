/*
 * Butter Knife binding for AlbumSetAdapter.ViewHolderChild: fills its one TextView from the child
 * row view and clears it on unbind, after which a second unbind throws.
 */
package com.zensarix.recoder.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumSetAdapter$ViewHolderChild_ViewBinding implements Unbinder {
  private AlbumSetAdapter.ViewHolderChild target;

  public AlbumSetAdapter$ViewHolderChild_ViewBinding(AlbumSetAdapter.ViewHolderChild target,
      View source) {
    this.target = target;

    // Throws if the row has no view with this id or that view is not a TextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumSetAdapter.ViewHolderChild target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
