/*
 * Binds the views of AudioSendActivity in the form ButterKnife.bind uses. The constructor looks up
 * each view id under a root view and assigns it to the matching package-private field of the
 * activity, and unbind clears those fields again. findRequiredViewAsType fails with an error
 * naming the field when an id is missing or has another type, so the layout must hold all thirteen
 * ids.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

import pl.droidsonroids.gif.GifImageView;

public class AudioSendActivity_ViewBinding implements Unbinder {
  private AudioSendActivity target;

  /**
   * Uses the window's decor view as the root, so setContentView must run before binding, as it
   * does in onCreate.
   */
  public AudioSendActivity_ViewBinding(AudioSendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source is the view searched for each id. target is kept only so unbind can clear the
   * fields later.
   */
  public AudioSendActivity_ViewBinding(AudioSendActivity target, View source) {
    this.target = target;

    target.ivPageClose = Utils.findRequiredViewAsType(source, R.id.iv_page_close, "field 'ivPageClose'", ImageView.class);
    target.imgVoiceStatus = Utils.findRequiredViewAsType(source, R.id.img_voice_status, "field 'imgVoiceStatus'", GifImageView.class);
    target.layoutVoiceStatus = Utils.findRequiredViewAsType(source, R.id.layout_voice_status, "field 'layoutVoiceStatus'", ConstraintLayout.class);
    target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tvSecond'", TextView.class);
    target.tvTriangle = Utils.findRequiredViewAsType(source, R.id.tv_triangle, "field 'tvTriangle'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    target.tvActionTip = Utils.findRequiredViewAsType(source, R.id.tv_action_tip, "field 'tvActionTip'", TextView.class);
    target.bgBottom = Utils.findRequiredViewAsType(source, R.id.bg_bottom, "field 'bgBottom'", RelativeLayout.class);
    target.tvVoiceLength = Utils.findRequiredViewAsType(source, R.id.tv_voice_length, "field 'tvVoiceLength'", TextView.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.layoutActionBtn = Utils.findRequiredViewAsType(source, R.id.layout_action_btn, "field 'layoutActionBtn'", RelativeLayout.class);
    target.tvVoiceBtn = Utils.findRequiredViewAsType(source, R.id.tv_voice_btn, "field 'tvVoiceBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    AudioSendActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every field to null drops the activity's references to its views after unbind.
    target.ivPageClose = null;
    target.imgVoiceStatus = null;
    target.layoutVoiceStatus = null;
    target.tvSecond = null;
    target.tvTriangle = null;
    target.tvCancel = null;
    target.tvSend = null;
    target.tvActionTip = null;
    target.bgBottom = null;
    target.tvVoiceLength = null;
    target.ivPlay = null;
    target.layoutActionBtn = null;
    target.tvVoiceBtn = null;
  }
}
