/*
 * Fills VisitCancelActivity's seven view fields from a layout and clears them on request. Without
 * an explicit root, the activity window's decor view is searched. Each id must exist and match its
 * field's type, or the lookup fails with a message naming the field. unbind works once: it nulls
 * target, then every bound field, and a repeat call throws.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class VisitCancelActivity_ViewBinding implements Unbinder {
  private VisitCancelActivity target;

  @UiThread
  public VisitCancelActivity_ViewBinding(VisitCancelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitCancelActivity_ViewBinding(VisitCancelActivity target, View source) {
    this.target = target;

    // Lookups run in field order, so the first failing id throws and the fields after it stay
    // unassigned.
    target.imgPatientAvatar = Utils.findRequiredViewAsType(source, R.id.img_patient_avatar, "field 'imgPatientAvatar'", ImageView.class);
    target.textPatientInfo = Utils.findRequiredViewAsType(source, R.id.text_patient_info, "field 'textPatientInfo'", TextView.class);
    target.textPatientCardno = Utils.findRequiredViewAsType(source, R.id.text_patient_cardno, "field 'textPatientCardno'", TextView.class);
    target.layoutPatientInfo = Utils.findRequiredViewAsType(source, R.id.layout_patient_info, "field 'layoutPatientInfo'", LinearLayout.class);
    target.recyclerReason = Utils.findRequiredViewAsType(source, R.id.recycler_reason, "field 'recyclerReason'", RecyclerView.class);
    target.layoutReasonInfo = Utils.findRequiredViewAsType(source, R.id.layout_reason_info, "field 'layoutReasonInfo'", LinearLayout.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitCancelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes any later unbind throw.
    this.target = null;

    target.imgPatientAvatar = null;
    target.textPatientInfo = null;
    target.textPatientCardno = null;
    target.layoutPatientInfo = null;
    target.recyclerReason = null;
    target.layoutReasonInfo = null;
    target.btnConfirm = null;
  }
}
