/*
 * Connects CheckUserByMessageActivity's fields and its onClick method to views in its layout. The
 * constructor finds each required view by id and stores typed references in the activity's fields.
 * It puts a debouncing click listener on the title, back, countdown and submit views, and each
 * listener calls target.onClick. The binding keeps those four views so that unbind can clear their
 * listeners. unbind also sets the activity's fields to null and may be called only once.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class CheckUserByMessageActivity_ViewBinding implements Unbinder {
  private CheckUserByMessageActivity target;

  private View tvTitleView;

  private View btnBackView;

  private View countDownButtonView;

  private View btnSubmitView;

  public CheckUserByMessageActivity_ViewBinding(CheckUserByMessageActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CheckUserByMessageActivity_ViewBinding(final CheckUserByMessageActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.tvDoctorName = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'tvDoctorName'", TextView.class);
    target.tvDoctorMobile = Utils.findRequiredViewAsType(source, R.id.tv_doctor_mobile, "field 'tvDoctorMobile'", TextView.class);
    view = Utils.findRequiredView(source, com.th.supcom.hlwyy.lib.R.id.tvTitle, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = Utils.castView(view, com.th.supcom.hlwyy.lib.R.id.tvTitle, "field 'tvTitle'", TextView.class);
    tvTitleView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etCheckNumber = Utils.findRequiredViewAsType(source, R.id.et_check_number, "field 'etCheckNumber'", EditText.class);
    // Back has no field in the activity, so only its listener is set and its view kept.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.countDownButton, "method 'onClick'");
    countDownButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.th.supcom.hlwyy.lib.R.id.btnSubmit, "method 'onClick'");
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CheckUserByMessageActivity target = this.target;
    // Calling unbind a second time throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDoctorName = null;
    target.tvDoctorMobile = null;
    target.tvTitle = null;
    target.etCheckNumber = null;

    // Removing the listeners stops the views from holding this binding and, through it, the
    // activity.
    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    countDownButtonView.setOnClickListener(null);
    countDownButtonView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
