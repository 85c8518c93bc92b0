/*
 * Looks up five views of a FingerLoginActivity by resource id, stores them in its fields, and
 * clears them again on unbind. The layout must already be set before construction, because each
 * lookup fails when its view is missing or has another type.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

public class FingerLoginActivity_ViewBinding implements Unbinder {
    private FingerLoginActivity target;

    /**
     * Searches the whole window, using the decor view as the root.
     */
    public FingerLoginActivity_ViewBinding(FingerLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FingerLoginActivity_ViewBinding(FingerLoginActivity target, View source) {
        this.target = target;

        target.imgCustomAvatar = Utils.findRequiredViewAsType(source, R.id.img_custom_avatar, "field 'imgCustomAvatar'", RadiusImageView.class);
        target.textHello = Utils.findRequiredViewAsType(source, R.id.text_hello, "field 'textHello'", TextView.class);
        target.imgFinger = Utils.findRequiredViewAsType(source, R.id.img_finger, "field 'imgFinger'", ImageView.class);
        target.textFingerTip = Utils.findRequiredViewAsType(source, R.id.text_finger_tip, "field 'textFingerTip'", TextView.class);
        target.textBtnChangeLogin = Utils.findRequiredViewAsType(source, R.id.text_btn_change_login, "field 'textBtnChangeLogin'", TextView.class);
    }

    /**
     * A second call throws because target is already null. The reference is dropped before the
     * fields are cleared.
     */
    @Override
    public void unbind() {
        FingerLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgCustomAvatar = null;
        target.textHello = null;
        target.imgFinger = null;
        target.textFingerTip = null;
        target.textBtnChangeLogin = null;
    }
}
