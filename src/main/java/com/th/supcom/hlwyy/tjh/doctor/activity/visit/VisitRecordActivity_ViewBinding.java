/*
 * Binds the five view fields of VisitRecordActivity by id, writing each found view straight into
 * the activity's fields. Each lookup fails at bind time if the id is missing or the view has a
 * different type. unbind clears the fields again, and it may only run once.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.spinner.DropDownMenu;

public class VisitRecordActivity_ViewBinding implements Unbinder {
  private VisitRecordActivity target;

  public VisitRecordActivity_ViewBinding(VisitRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitRecordActivity_ViewBinding(VisitRecordActivity target, View source) {
    this.target = target;

    target.clContainer = Utils.findRequiredViewAsType(source, R.id.cl_container, "field 'clContainer'", ConstraintLayout.class);
    target.textCurrentDept = Utils.findRequiredViewAsType(source, R.id.text_current_dept, "field 'textCurrentDept'", TextView.class);
    target.etSearchRecord = Utils.findRequiredViewAsType(source, R.id.et_search_record, "field 'etSearchRecord'", EditText.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btnSearch'", TextView.class);
    target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.ddm_content, "field 'mDropDownMenu'", DropDownMenu.class);
  }

  @Override
  public void unbind() {
    // Keeps a local copy so that the fields can be cleared after the target field has been set to
    // null.
    VisitRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clContainer = null;
    target.textCurrentDept = null;
    target.etSearchRecord = null;
    target.btnSearch = null;
    target.mDropDownMenu = null;
  }
}
