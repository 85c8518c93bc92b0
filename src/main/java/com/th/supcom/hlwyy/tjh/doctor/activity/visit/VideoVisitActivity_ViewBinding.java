/*
 * Fills the thirteen view fields of VideoVisitActivity from a layout and releases them. The
 * one-argument constructor searches the activity window's decor view. The other looks up each id
 * inside source and casts it to the field's type, so the layout must hold every id with a matching
 * class. unbind can run only once: it clears target first and then nulls each field.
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

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.th.supcom.hlwyy.syh.doctor.R;

public class VideoVisitActivity_ViewBinding implements Unbinder {
  private VideoVisitActivity target;

  @UiThread
  public VideoVisitActivity_ViewBinding(VideoVisitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoVisitActivity_ViewBinding(VideoVisitActivity target, View source) {
    this.target = target;

    // Each description string names the field in the error raised when the id is missing or has a
    // different view type.
    target.imgDoctorAvatar = Utils.findRequiredViewAsType(source, R.id.img_doctor_avatar, "field 'imgDoctorAvatar'", ImageView.class);
    target.textDoctorStatus = Utils.findRequiredViewAsType(source, R.id.text_doctor_status, "field 'textDoctorStatus'", TextView.class);
    target.textDoctorName = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'textDoctorName'", TextView.class);
    target.textDoctorDept = Utils.findRequiredViewAsType(source, R.id.text_doctor_dept, "field 'textDoctorDept'", TextView.class);
    target.layoutRegTotal = Utils.findRequiredViewAsType(source, R.id.layout_reg_total, "field 'layoutRegTotal'", LinearLayout.class);
    target.listRegTotal = Utils.findRequiredViewAsType(source, R.id.list_reg_total, "field 'listRegTotal'", RecyclerView.class);
    // btnSign, and textCallPatient below, are bound as LinearLayout, so layout changes must keep
    // those ids on views of that type.
    target.btnSign = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'btnSign'", LinearLayout.class);
    target.tvSignStatus = Utils.findRequiredViewAsType(source, R.id.tv_sign_status, "field 'tvSignStatus'", TextView.class);
    target.ivSignStatus = Utils.findRequiredViewAsType(source, R.id.iv_sign_status, "field 'ivSignStatus'", ImageView.class);
    target.textCallPatient = Utils.findRequiredViewAsType(source, R.id.text_call_patient, "field 'textCallPatient'", LinearLayout.class);
    target.listSource = Utils.findRequiredViewAsType(source, R.id.list_source, "field 'listSource'", RecyclerView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    target.refreshPage = Utils.findRequiredViewAsType(source, R.id.refresh_page, "field 'refreshPage'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoVisitActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity release its views; any use after unbind sees null.
    target.imgDoctorAvatar = null;
    target.textDoctorStatus = null;
    target.textDoctorName = null;
    target.textDoctorDept = null;
    target.layoutRegTotal = null;
    target.listRegTotal = null;
    target.btnSign = null;
    target.tvSignStatus = null;
    target.ivSignStatus = null;
    target.textCallPatient = null;
    target.listSource = null;
    target.appBar = null;
    target.refreshPage = null;
  }
}
