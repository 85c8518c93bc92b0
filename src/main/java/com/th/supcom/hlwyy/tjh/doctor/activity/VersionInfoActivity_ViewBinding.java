/*
 * Connects VersionInfoActivity's version-name TextView to the layout, either from the window's
 * decor view or from a given root. unbind clears it and may run only once.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class VersionInfoActivity_ViewBinding implements Unbinder {
  private VersionInfoActivity target;

  public VersionInfoActivity_ViewBinding(VersionInfoActivity target) {
    // With no root given, the lookup starts from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VersionInfoActivity_ViewBinding(VersionInfoActivity target, View source) {
    this.target = target;

    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
  }

  @Override
  public void unbind() {
    VersionInfoActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersionName = null;
  }
}
