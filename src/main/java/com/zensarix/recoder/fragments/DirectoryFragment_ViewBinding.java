/*
 * Binds a DirectoryFragment's textView2 and textView3 fields to their views and sends clicks on
 * either of them to the fragment's onClick. unbind undoes this so the fragment and views can be
 * released.
 */
package com.zensarix.recoder.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;

public class DirectoryFragment_ViewBinding implements Unbinder {
  private DirectoryFragment target;

  private View viewTextView2;

  private View viewTextView3;

  public DirectoryFragment_ViewBinding(final DirectoryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names what needed it.
    view = Utils.findRequiredView(source, R.id.textView2, "field 'textView2' and method 'onClick'");
    target.textView2 = Utils.castView(view, R.id.textView2, "field 'textView2'", TextView.class);
    viewTextView2 = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable runnable has run, so
    // a rapid double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView3, "field 'textView3' and method 'onClick'");
    target.textView3 = Utils.castView(view, R.id.textView3, "field 'textView3'", TextView.class);
    viewTextView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DirectoryFragment target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView2 = null;
    target.textView3 = null;

    viewTextView2.setOnClickListener(null);
    viewTextView2 = null;
    viewTextView3.setOnClickListener(null);
    viewTextView3 = null;
  }
}
