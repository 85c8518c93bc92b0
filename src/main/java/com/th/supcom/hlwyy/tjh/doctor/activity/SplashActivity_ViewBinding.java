/*
 * Connects SplashActivity's annotated view fields and its tap handler to views found by id. The
 * views come from the window's decor view or from a given root. unbind reverses this once: it
 * clears the fields and the listener and throws if called again.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.progress.HorizontalProgressView;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View imageView;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // With no root given, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the id is missing or has the wrong view
    // type.
    target.ivSplashBg = Utils.findRequiredViewAsType(source, R.id.iv_splash_bg, "field 'ivSplashBg'", ImageView.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.hpv_update_progress, "field 'progressView'", HorizontalProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_update_progress, "field 'tvProgress'", TextView.class);
    target.updateProgressArea = Utils.findRequiredView(source, R.id.update_progress_area, "field 'updateProgressArea'");
    imageView = Utils.findRequiredView(source, R.id.imageView, "method 'testClick'");
    // The debouncing listener filters rapid repeat clicks before testClick runs, so a burst of
    // taps may count fewer than five.
    imageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testClick();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplashBg = null;
    target.tvVersionName = null;
    target.progressView = null;
    target.tvProgress = null;
    target.updateProgressArea = null;

    imageView.setOnClickListener(null);
    imageView = null;
  }
}
