/*
 * Binds DirectoryActivity's framelayout field to the FrameLayout with id framelayout under the
 * given root, by default the window's decor view; the lookup throws if the view is missing or of
 * another type. unbind nulls the field and the target, so a second call throws
 * IllegalStateException.
 */
package com.zensarix.recoder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class DirectoryActivity_ViewBinding implements Unbinder {
  private DirectoryActivity target;

  @UiThread
  public DirectoryActivity_ViewBinding(DirectoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DirectoryActivity_ViewBinding(DirectoryActivity target, View source) {
    this.target = target;

    target.framelayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'framelayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DirectoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.framelayout = null;
  }
}
