/*
 * Ties AlbumFragment's gridView to the inflated view, and unbind clears it again. A second unbind
 * throws IllegalStateException.
 */
package com.zensarix.recoder.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        this.target = target;

        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    }

    @Override
    public void unbind() {
        AlbumFragment target = this.target;
        // A null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
    }
}
