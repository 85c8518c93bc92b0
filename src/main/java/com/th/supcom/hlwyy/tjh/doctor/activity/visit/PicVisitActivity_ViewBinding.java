/*
 * ButterKnife view binder for PicVisitActivity. The constructor finds each annotated view by its
 * id under the given root and assigns it to the matching package-visible field. unbind sets those
 * fields back to null. ButterKnife.bind(this) in the activity creates it with the window's decor
 * view as root.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.th.supcom.hlwyy.syh.doctor.R;

public class PicVisitActivity_ViewBinding implements Unbinder {
  private PicVisitActivity target;

  public PicVisitActivity_ViewBinding(PicVisitActivity target) {
    // Without an explicit root the window's decor view is searched, so setContentView must have
    // run before binding.
    this(target, target.getWindow().getDecorView());
  }

  public PicVisitActivity_ViewBinding(PicVisitActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted field name is used in that error message.
    target.imgDoctorAvatar = Utils.findRequiredViewAsType(source, R.id.img_doctor_avatar, "field 'imgDoctorAvatar'", ImageView.class);
    target.textDoctorStatus = Utils.findRequiredViewAsType(source, R.id.text_doctor_status, "field 'textDoctorStatus'", TextView.class);
    target.textDoctorName = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'textDoctorName'", TextView.class);
    target.textDoctorDept = Utils.findRequiredViewAsType(source, R.id.text_doctor_dept, "field 'textDoctorDept'", TextView.class);
    target.textRefresh = Utils.findRequiredViewAsType(source, R.id.text_refresh, "field 'textRefresh'", TextView.class);
    target.layoutTopInfo = Utils.findRequiredViewAsType(source, R.id.layout_top_info, "field 'layoutTopInfo'", LinearLayout.class);
    target.listSource = Utils.findRequiredViewAsType(source, R.id.list_source, "field 'listSource'", RecyclerView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    target.refreshPage = Utils.findRequiredViewAsType(source, R.id.refresh_page, "field 'refreshPage'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PicVisitActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgDoctorAvatar = null;
    target.textDoctorStatus = null;
    target.textDoctorName = null;
    target.textDoctorDept = null;
    target.textRefresh = null;
    target.layoutTopInfo = null;
    target.listSource = null;
    target.appBar = null;
    target.refreshPage = null;
  }
}
