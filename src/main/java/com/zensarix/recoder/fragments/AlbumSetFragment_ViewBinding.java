/*
 * Connects AlbumSetFragment's list, spinners and the two time labels to the inflated layout. Both
 * time labels get click listeners that forward to onViewClicked. unbind nulls every field and
 * removes those listeners, and a second unbind throws IllegalStateException.
 */
package com.zensarix.recoder.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class AlbumSetFragment_ViewBinding implements Unbinder {
  private AlbumSetFragment target;

  /**
   * Kept so that unbind can detach this view's click listener.
   */
  private View viewStartTime;

  private View viewEndTime;

  public AlbumSetFragment_ViewBinding(final AlbumSetFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.start_time, "field 'startTime' and method 'onViewClicked'");
    target.startTime = Utils.castView(view, R.id.start_time, "field 'startTime'", TextView.class);
    viewStartTime = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time, "field 'endTime' and method 'onViewClicked'");
    target.endTime = Utils.castView(view, R.id.end_time, "field 'endTime'", TextView.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.chnSpinner = Utils.findRequiredViewAsType(source, R.id.chnSpinner, "field 'chnSpinner'", Spinner.class);
    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.typeSpinner, "field 'typeSpinner'", Spinner.class);
    target.alarmSpinner = Utils.findRequiredViewAsType(source, R.id.alarmSpinner, "field 'alarmSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    AlbumSetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.startTime = null;
    target.endTime = null;
    target.chnSpinner = null;
    target.typeSpinner = null;
    target.alarmSpinner = null;

    // Detaching the listeners stops them from holding on to the fragment after unbinding.
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
  }
}
