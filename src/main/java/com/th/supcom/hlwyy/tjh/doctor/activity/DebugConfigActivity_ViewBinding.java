/*
 * Looks up two MaterialSpinner fields and seven click targets in a view tree, writes the spinners
 * into the activity, and routes six buttons to its onClick and the example text to toWebExample.
 * Each click target is kept in a field so unbind can later detach its listener. unbind clears
 * those fields, nulls the activity's spinner fields and drops the activity reference, so a second
 * unbind throws. Clicks go through ButterKnife's DebouncingOnClickListener, which filters rapid
 * repeat clicks.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;

/**
 * Binds DebugConfigActivity's spinners and click handlers. It is created through
 * ButterKnife.bind(this).
 */
public class DebugConfigActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it becomes null in unbind, which is how a repeated unbind is
   * detected.
   */
  private DebugConfigActivity target;

  private View view7f090086;

  private View view7f090083;

  private View view7f090085;

  private View view7f090087;

  private View view7f090082;

  private View view7f090084;

  private View view7f09036a;

  @UiThread
  public DebugConfigActivity_ViewBinding(DebugConfigActivity target) {
    // The window's decor view is the root, so every id is searched in the whole activity layout;
    // the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugConfigActivity_ViewBinding(final DebugConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.gatewayServerSpinner = Utils.findRequiredViewAsType(source, R.id.gateway_spinner, "field 'gatewayServerSpinner'", MaterialSpinner.class);
    target.pageUrlSpinner = Utils.findRequiredViewAsType(source, R.id.page_url_spinner, "field 'pageUrlSpinner'", MaterialSpinner.class);
    // All six page-URL and gateway buttons share target.onClick, so that method must tell them
    // apart by the view passed as p0.
    view = Utils.findRequiredView(source, R.id.btn_edit_page_url, "method 'onClick'");
    view7f090086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_append_page_url, "method 'onClick'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_page_url, "method 'onClick'");
    view7f090085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_gateway_server, "method 'onClick'");
    view7f090087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_append_gateway_server, "method 'onClick'");
    view7f090082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_gateway_server, "method 'onClick'");
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The example text calls toWebExample with no argument, unlike the buttons, which pass their
    // view.
    view = Utils.findRequiredView(source, R.id.tv_example, "method 'toWebExample'");
    view7f09036a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toWebExample();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugConfigActivity target = this.target;
    // Bindings can be cleared only once; the target is taken into a local first so the fields can
    // still be nulled after this.target is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gatewayServerSpinner = null;
    target.pageUrlSpinner = null;

    // Removing each listener stops the views from holding anonymous listeners that reference the
    // activity after unbind.
    view7f090086.setOnClickListener(null);
    view7f090086 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f090085.setOnClickListener(null);
    view7f090085 = null;
    view7f090087.setOnClickListener(null);
    view7f090087 = null;
    view7f090082.setOnClickListener(null);
    view7f090082 = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;
    view7f09036a.setOnClickListener(null);
    view7f09036a = null;
  }
}
