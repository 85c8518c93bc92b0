/*
 * Connects a department row's view to its holder. The constructor looks up the required department
 * text view in the row and stores it on the holder. unbind clears that reference and can succeed
 * only once.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class DeptDropDownAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeptDropDownAdapter.ViewHolder target;

  public DeptDropDownAdapter$ViewHolder_ViewBinding(DeptDropDownAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.itemTextDept = Utils.findRequiredViewAsType(source, R.id.item_text_dept, "field 'itemTextDept'", TextView.class);
  }

  @Override
  public void unbind() {
    DeptDropDownAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTextDept = null;
  }
}
