/*
 * Connects RecodeFragment's view fields to the views of its inflated layout and routes clicks to
 * its onClick. The constructor looks up each id in source, checks the type and stores the view in
 * the fragment; unbind later nulls those fields and removes the click listeners. Views that carry
 * a listener are also kept in fields of their own, because unbind still needs them after the
 * fragment's fields are cleared. Every lookup is required, so construction needs the full layout.
 */
package com.zensarix.recoder.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensarix.recoder.R;
import com.zensarix.recoder.av.VView;
import com.zensarix.recoder.widget.AnimVView;

/**
 * Binds RecodeFragment's views and sends clicks on btnTake, btnNext, btnPre, flFunc and btnAlbum
 * to target.onClick.
 */
public class RecodeFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null after unbind, which marks the binding as cleared.
   */
  private RecodeFragment target;

  /**
   * The views below carry click listeners and are kept only so unbind can remove them.
   */
  private View viewBtnAlbum;

  private View viewBtnTake;

  private View viewBtnPre;

  private View viewBtnNext;

  private View viewFlFunc;

  public RecodeFragment_ViewBinding(final RecodeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the message names the field and method.
    view = Utils.findRequiredView(source, R.id.btnAlbum, "field 'btnAlbum' and method 'onClick'");
    // castView fails with the field name in the message if the view at that id is not an
    // ImageButton.
    target.btnAlbum = Utils.castView(view, R.id.btnAlbum, "field 'btnAlbum'", ImageButton.class);
    viewBtnAlbum = view;
    // ButterKnife's debouncing listener ignores a click that follows another too quickly, so a
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All five clickable views share one onClick, which has to tell them apart by the clicked
        // view's id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTake, "field 'btnTake' and method 'onClick'");
    target.btnTake = Utils.castView(view, R.id.btnTake, "field 'btnTake'", ImageButton.class);
    viewBtnTake = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // btnDelay, btnMulTake and btnRecode get no listener here; findRequiredViewAsType looks up and
    // casts in one step.
    target.btnDelay = Utils.findRequiredViewAsType(source, R.id.btnDelay, "field 'btnDelay'", ImageButton.class);
    target.btnMulTake = Utils.findRequiredViewAsType(source, R.id.btnMulTake, "field 'btnMulTake'", ImageButton.class);
    target.btnRecode = Utils.findRequiredViewAsType(source, R.id.btnRecode, "field 'btnRecode'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btnPre, "field 'btnPre' and method 'onClick'");
    // btnPre and btnNext are bound as Button, unlike the ImageButtons above, so the layout must
    // declare them as Buttons.
    target.btnPre = Utils.castView(view, R.id.btnPre, "field 'btnPre'", Button.class);
    viewBtnPre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.flFunc, "field 'flFunc' and method 'onClick'");
    target.flFunc = Utils.castView(view, R.id.flFunc, "field 'flFunc'", FrameLayout.class);
    viewFlFunc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // VVParent and VView are the app's own view classes, so the layout must use exactly those
    // classes for these ids or the cast fails.
    target.VVParent = Utils.findRequiredViewAsType(source, R.id.VVParent, "field 'VVParent'", AnimVView.class);
    target.VView = Utils.findRequiredViewAsType(source, R.id.VView, "field 'VView'", VView.class);
    target.tvAnim = Utils.findRequiredViewAsType(source, R.id.tvAnim, "field 'tvAnim'", TextView.class);
    target.tvRecodeTime = Utils.findRequiredViewAsType(source, R.id.tvRecodeTime, "field 'tvRecodeTime'", TextView.class);
    target.llButton = Utils.findRequiredViewAsType(source, R.id.llButton, "field 'llButton'", LinearLayout.class);
    target.selectedView = Utils.findRequiredViewAsType(source, R.id.selectedView, "field 'selectedView'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // A local copy, so the fields can still be cleared after this.target is set to null.
    RecodeFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing first means any later unbind fails right away.
    this.target = null;

    // After this the fragment must not use these fields; each one is null until the next binding.
    target.btnAlbum = null;
    target.btnTake = null;
    target.btnDelay = null;
    target.btnMulTake = null;
    target.btnRecode = null;
    target.btnPre = null;
    target.btnNext = null;
    target.flFunc = null;
    target.VVParent = null;
    target.VView = null;
    target.tvAnim = null;
    target.tvRecodeTime = null;
    target.llButton = null;
    target.selectedView = null;
    target.viewPager = null;

    // The views are kept so their listeners, which hold the target, can be cleared here.
    viewBtnAlbum.setOnClickListener(null);
    viewBtnAlbum = null;
    viewBtnTake.setOnClickListener(null);
    viewBtnTake = null;
    viewBtnPre.setOnClickListener(null);
    viewBtnPre = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewFlFunc.setOnClickListener(null);
    viewFlFunc = null;
  }
}
