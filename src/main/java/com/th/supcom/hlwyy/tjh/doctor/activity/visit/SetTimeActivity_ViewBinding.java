/*
 * Connects SetTimeActivity's view fields to its layout and clears them again. The one-argument
 * constructor searches the window's decor view. The two-argument one looks up each id in source
 * and casts it, and fails if a view is missing or has another type. unbind nulls every field and
 * drops target, so a second call throws.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class SetTimeActivity_ViewBinding implements Unbinder {
  private SetTimeActivity target;

  @UiThread
  public SetTimeActivity_ViewBinding(SetTimeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetTimeActivity_ViewBinding(SetTimeActivity target, View source) {
    this.target = target;

    target.textStartTime = Utils.findRequiredViewAsType(source, R.id.text_start_time, "field 'textStartTime'", TextView.class);
    target.layoutStartTime = Utils.findRequiredViewAsType(source, R.id.layout_start_time, "field 'layoutStartTime'", RelativeLayout.class);
    target.textEndTime = Utils.findRequiredViewAsType(source, R.id.text_end_time, "field 'textEndTime'", TextView.class);
    target.layoutEndTime = Utils.findRequiredViewAsType(source, R.id.layout_end_time, "field 'layoutEndTime'", RelativeLayout.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetTimeActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textStartTime = null;
    target.layoutStartTime = null;
    target.textEndTime = null;
    target.layoutEndTime = null;
    target.btnConfirm = null;
  }
}
