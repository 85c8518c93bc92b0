/*
 * Connects SettingsActivity's @BindView fields and @OnClick methods to the views in its layout,
 * and undoes the connection in unbind. Constructing it looks up each required view by id, sets the
 * seven fields, and attaches click listeners that call onLogoutClicked or doClick. The clicked
 * views are kept in fields so that unbind can remove their listeners.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.button.switchbutton.SwitchButton;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are already released.
   */
  private SettingsActivity target;

  /**
   * Kept only so that unbind can detach the logout listener.
   */
  private View view7f0900a1;

  private View view7f090369;

  private View view7f090364;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The one-argument form binds against the activity's decor view, so ids are searched across
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.switchFingerAuth = Utils.findRequiredViewAsType(source, R.id.switchFingerAuth, "field 'switchFingerAuth'", SwitchButton.class);
    target.switchAutoLogin = Utils.findRequiredViewAsType(source, R.id.switch_auto_login, "field 'switchAutoLogin'", SwitchButton.class);
    target.layoutFingerAuth = Utils.findRequiredViewAsType(source, R.id.layout_finger_auth, "field 'layoutFingerAuth'", RelativeLayout.class);
    target.textDeviceManage = Utils.findRequiredViewAsType(source, R.id.text_device_manage, "field 'textDeviceManage'", TextView.class);
    target.textResetPwd = Utils.findRequiredViewAsType(source, R.id.text_reset_pwd, "field 'textResetPwd'", TextView.class);
    target.textVersionInfo = Utils.findRequiredViewAsType(source, R.id.text_version_info, "field 'textVersionInfo'", TextView.class);
    target.layoutQrcode = Utils.findRequiredViewAsType(source, R.id.layout_qrcode, "field 'layoutQrcode'", RelativeLayout.class);
    // One local is reused for each clicked view, and the field copy keeps each view reachable for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onLogoutClicked'");
    view7f0900a1 = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling the
    // activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvUserAgreement, "method 'doClick'");
    view7f090369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // Both the agreement and the privacy views route to the same doClick, which tells them apart
    // by view id.
    view = Utils.findRequiredView(source, R.id.tvPrivatePolicy, "method 'doClick'");
    view7f090364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of running again on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.switchFingerAuth = null;
    target.switchAutoLogin = null;
    target.layoutFingerAuth = null;
    target.textDeviceManage = null;
    target.textResetPwd = null;
    target.textVersionInfo = null;
    target.layoutQrcode = null;

    // Listeners are removed so the views no longer call back into the activity after unbinding.
    view7f0900a1.setOnClickListener(null);
    view7f0900a1 = null;
    view7f090369.setOnClickListener(null);
    view7f090369 = null;
    view7f090364.setOnClickListener(null);
    view7f090364 = null;
  }
}
