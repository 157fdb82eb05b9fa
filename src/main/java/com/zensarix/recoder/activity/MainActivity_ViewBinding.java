/*
 * Binds MainActivity's six view fields for ButterKnife by finding each view by id in a root view
 * and casting it to the field's type. unbind clears the fields and the target and may run only
 * once per binding.
 */
package com.zensarix.recoder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;
import com.zensarix.recoder.widget.CustomerViewPage;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no root given, the activity's decor view is searched, so every id must exist in the
    // layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the field, if the id is missing or the view has another
    // type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.mainViewPager, "field 'viewPager'", CustomerViewPage.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.maintitle, "field 'titleLayout'", RelativeLayout.class);
    target.spinnerDevList = Utils.findRequiredViewAsType(source, R.id.spinnerdevlist, "field 'spinnerDevList'", Spinner.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btnHeadRefresh, "field 'btnRefresh'", ImageButton.class);
    target.spinnerStreamType = Utils.findRequiredViewAsType(source, R.id.StreamType, "field 'spinnerStreamType'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.viewPager = null;
    target.tabLayout = null;
    target.titleLayout = null;
    target.spinnerDevList = null;
    target.btnRefresh = null;
    target.spinnerStreamType = null;
  }
}
