/*
 * Wires the nine buttons of VisitIndexActivity to their handler methods using ButterKnife helpers.
 * The constructor looks up each button by id in the given root view and sets a click listener that
 * calls the matching activity method. It keeps a reference to every button so that unbind can
 * later detach the listeners and drop the references. Construction must come before unbind, and
 * unbind may run only once.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class VisitIndexActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between binding and unbind; a null value marks the bindings as already
   * cleared.
   */
  private VisitIndexActivity target;

  /**
   * One field per bound button, kept only so that unbind can remove the listener set on it.
   */
  private View signInView;
  private View signOutView;
  private View patientListView;
  private View regMasterView;
  private View specialListView;
  private View feeTitleView;
  private View outpTitleView;
  private View regTotalView;
  private View recheckView;

  /**
   * Uses the window's decor view as the root, so every button id is searched across the whole
   * activity layout.
   */
  public VisitIndexActivity_ViewBinding(VisitIndexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitIndexActivity_ViewBinding(final VisitIndexActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the "method 'signIn'" description if the id
    // is missing from the layout, so a layout without this button fails here at bind time rather
    // than on a later click.
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "method 'signIn'");
    signInView = view;
    // The debouncing listener drops extra clicks that arrive while one is still being handled, so
    // a quick double tap sends one request and not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the final target parameter, not the field, so it keeps calling the
        // activity even after unbind nulls the field; the listener is removed in unbind for that
        // reason.
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_out, "method 'signOut'");
    signOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_patient_list, "method 'getPatientList'");
    patientListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getPatientList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_my_regmaster, "method 'getRegMasters'");
    regMasterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getRegMasters();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_special_list, "method 'getSpecialList'");
    specialListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getSpecialList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fee_title, "method 'queryMyFeeTypeList'");
    feeTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryMyFeeTypeList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_outp_title, "method 'queryOutpTypelList'");
    outpTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryOutpTypelList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reg_total, "method 'queryMyTotalRegMasters'");
    regTotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryMyTotalRegMasters();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recheck, "method 'recheck'");
    recheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recheck();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws an exception instead of failing later on the null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is cleared, so that a detached button can no
    // longer reach the activity.
    signInView.setOnClickListener(null);
    signInView = null;
    signOutView.setOnClickListener(null);
    signOutView = null;
    patientListView.setOnClickListener(null);
    patientListView = null;
    regMasterView.setOnClickListener(null);
    regMasterView = null;
    specialListView.setOnClickListener(null);
    specialListView = null;
    feeTitleView.setOnClickListener(null);
    feeTitleView = null;
    outpTitleView.setOnClickListener(null);
    outpTitleView = null;
    regTotalView.setOnClickListener(null);
    regTotalView = null;
    recheckView.setOnClickListener(null);
    recheckView = null;
  }
}
