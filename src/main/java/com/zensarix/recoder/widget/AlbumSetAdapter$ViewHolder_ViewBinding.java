/*
 * Butter Knife binding for AlbumSetAdapter.ViewHolder, the date title row: fills its TextView from
 * the row and clears it on unbind.
 */
package com.zensarix.recoder.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumSetAdapter.ViewHolder target;

  public AlbumSetAdapter$ViewHolder_ViewBinding(AlbumSetAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the title row has no TextView with this id.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumSetAdapter.ViewHolder target = this.target;
    // Once cleared, the binding refuses a second unbind with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
