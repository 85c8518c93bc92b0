/*
 * Connects a function tile's views to its holder. The constructor looks up the required icon and
 * name views and stores them on the holder. unbind clears both references and can succeed only
 * once.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class PicFunctionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PicFunctionAdapter.ViewHolder target;

  public PicFunctionAdapter$ViewHolder_ViewBinding(PicFunctionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.itemFunctionIcon = Utils.findRequiredViewAsType(source, R.id.item_function_icon, "field 'itemFunctionIcon'", ImageView.class);
    target.itemFunctionName = Utils.findRequiredViewAsType(source, R.id.item_function_name, "field 'itemFunctionName'", TextView.class);
  }

  @Override
  public void unbind() {
    PicFunctionAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemFunctionIcon = null;
    target.itemFunctionName = null;
  }
}
